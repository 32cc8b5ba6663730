/*
 * Hosts a toolbar with a back button and a ViewPager of voucher-code pages, linked to a TabLayout
 * whose tabs take their titles from pagerTitle. showPopupTukarPoin builds a full-screen
 * confirmation popup on demand and stores it in popupWindow so its handlers can close it. In that
 * popup, the YES button, the NO button and the background each dismiss it.
 */
package com.galretec.ttskompas.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.utility.adapter.PagerKodeVoucherAdapter;

public class KodeVoucherActivity extends AppCompatActivity {
	/**
	 * Tab titles in page order. Numboftabs is derived from this array's length, so the two stay in
	 * step.
	 */
	CharSequence pagerTitle[] = {"Masukan Kode", "Daftar Kode"};
	/**
	 * Evaluated when the instance is constructed, after pagerTitle, giving 2.
	 */
	int Numboftabs = pagerTitle.length;
	
	private PagerKodeVoucherAdapter adapter;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	
	private Toolbar mToolbar;
	private TextView toolbarTitle;
	private ImageView buttonBack;
	
	protected PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hadiah2);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        
	    getSupportActionBar().setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Kode Voucher");
        buttonBack = (ImageView) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
		adapter = new PagerKodeVoucherAdapter(getSupportFragmentManager(), pagerTitle, Numboftabs);
		viewPager = (ViewPager) findViewById(R.id.view_pager); // Assigning ViewPager View
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		
		viewPager.setAdapter(adapter);// Setting Custom Adapter to it		
        // With two pages, a limit of 2 keeps both pages alive while the other is showing, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);	
        
		// Must run after setAdapter, since the tabs and their titles are created from the adapter
		// at this call.
		tabLayout.setupWithViewPager(viewPager); // Assiging the Sliding Tab Layout View
	}
	
	/**
	 * Confirms exchanging content for 100 points.
	 */
	public void showPopupTukarPoin(String content) {
		// A new popup is inflated on every call and replaces the reference in popupWindow. The
		// content text is concatenated as given, so a null argument shows as "null".
		LayoutInflater layoutInflater= (LayoutInflater) this.getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		final View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
		popupWindow = new PopupWindow (popupView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		
		// title
		TextView t1 = (TextView) popupView.findViewById(R.id.textTitle1);
		t1.setText("T");
		TextView t2 = (TextView) popupView.findViewById(R.id.textTitle2);
		t2.setText("ukar Poin");
		
		// content
		TextView body = (TextView) popupView.findViewById(R.id.textContent);
		body.setText("Apakah Anda yakin menukar " + content + " dengan 100 Poin Anda?");
		
		// button left
		Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
		leftBtn.setText("YA");
		
		// button right
		Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
		rightBtn.setText("TIDAK");
		
		final float scale = getResources().getDisplayMetrics().density;
		// 1 dp converted to pixels and truncated; for example, density 3.0 gives 3 px.
		int pixels = (int) (1f * scale);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightBtn.getLayoutParams();
	    // Edits the button's existing params object in place before the popup is shown, so the
	    // margins apply at first layout.
	    params.setMargins(0, pixels, pixels, pixels);
		
		rightBtn.setOnClickListener(new OnClickListener() {			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {				
				if(popupWindow !=null && popupWindow.isShowing())
					popupWindow.dismiss();
			}
		});	
		
		leftBtn.setOnClickListener(new OnClickListener() {			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {				
				// CLOSE POP UP
				if(popupWindow !=null && popupWindow.isShowing())
					popupWindow.dismiss();
			}
		});
		
		// Shown centred over this activity's home_root view. The background listener below is
		// attached after the popup is already showing.
		popupWindow.showAtLocation(findViewById(R.id.home_root), Gravity.CENTER, 0, 0);		
		RelativeLayout back = (RelativeLayout) popupView.findViewById(R.id.popup_back);
		back.setOnClickListener(new OnClickListener() {			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if(popupWindow !=null && popupWindow.isShowing())
					popupWindow.dismiss();
			}
		});
		
	}

}
