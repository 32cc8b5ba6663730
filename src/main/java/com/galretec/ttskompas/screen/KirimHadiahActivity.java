/*
 * Sends a gift to a friend's email address. The typed address is checked against a pattern, a
 * confirmation popup repeats it, and confirming calls ApiSendGifts with the current user id, the
 * idTTS from the starting intent and that address. On success the returned messages appear in a
 * snackbar, and 1.5 seconds later the gift detail screen opens for the same giftId and this screen
 * finishes. emailFriend is shared by the click handler, the popup text and the request, so it must
 * be set before the popup is shown.
 */
package com.galretec.ttskompas.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.ApiSendGifts;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KirimHadiahActivity extends AppCompatActivity {

	private ImageView buttonBack;
	private TextView toolbarTitle;
	protected PopupWindow popupWindow;
	private Button btn_send_gift;
	private EditText edt_email;
	private String emailFriend;
	private LinearLayout container_body;
	private Toolbar mToolbar;
	/**
	 * Read from the "giftId" extra (0 when absent) and passed on unchanged to
	 * HadiahDetailActivity.
	 */
	private long giftId;
	/**
	 * Read from the "idTTS" extra (null when absent) and sent as is in the gift request.
	 */
	private String idTTS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kirim_hadiah);

		Intent intent = getIntent();
		idTTS = intent.getStringExtra("idTTS");
		giftId = intent.getLongExtra("giftId", 0);
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        
	    getSupportActionBar().setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("");
        buttonBack = (ImageView) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        btn_send_gift = (Button) findViewById(R.id.btn_send_gift);
        edt_email = (EditText) findViewById(R.id.edt_phone_number);
        container_body = (LinearLayout) findViewById(R.id.container_body);
        
        btn_send_gift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				emailFriend = edt_email.getText().toString();
				
				// check email valid or no.
				String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

				Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(emailFriend);

				if (matcher.matches()) {
					showPopUpSendGift();
				} else {
					// On a mismatch only this snackbar appears; no popup is built and no request
					// is sent.
					Snackbar snackbar = Snackbar.make(container_body, "Alamat email tidak valid.", Snackbar.LENGTH_SHORT);
					View view = snackbar.getView();
					view.setBackgroundResource(R.color.green_kompas);
					TextView text = (TextView) view.findViewById(R.id.snackbar_text);
					// Allows up to eight lines so long messages wrap inside the snackbar.
					text.setMaxLines(8);
		        	text.setTextColor(getResources().getColor(R.color.white));
		            snackbar.show();
				}
			}
		});
	}
	
	/**
	 * Builds a full-screen, focusable popup from popup_cek on each call and stores it in
	 * popupWindow so the button handlers can dismiss it. The left button confirms, while the right
	 * button and the background only close it.
	 */
	public void showPopUpSendGift() {
		LayoutInflater layoutInflater= (LayoutInflater) this.getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		final View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
		popupWindow = new PopupWindow (popupView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		
		// title
		TextView t1 = (TextView) popupView.findViewById(R.id.textTitle1);
		// The title is split across two views, with its first letter in textTitle1 and the rest in
		// textTitle2.
		t1.setText("K");
		TextView t2 = (TextView) popupView.findViewById(R.id.textTitle2);
		t2.setText("irim Hadiah");
		
		// content
		TextView body = (TextView) popupView.findViewById(R.id.textContent);
		body.setText("Apakah Anda yakin akan mengirimkan hadiah ini ke email " + emailFriend + "?\nHadiah yang sudah dikirim tidak dapat diambil kembali.");
		
		// button left
		Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
		leftBtn.setText("YA");
		
		// button right
		Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
		rightBtn.setText("TIDAK");
		
		final float scale = getResources().getDisplayMetrics().density;
		// One density-independent pixel converted to pixels and truncated. For example, density
		// 2.0 gives 2 px and 1.5 gives 1 px.
		int pixels = (int) (1f * scale);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightBtn.getLayoutParams();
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
				// The request is built with the application context and GameManager's current user
				// id. onFinishRequest acts only on success, so a failed send shows nothing.
				ApiSendGifts apiSendGifts = new ApiSendGifts(
						KirimHadiahActivity.this.getApplicationContext(), 
						GameManager.getInstance(KirimHadiahActivity.this.getApplicationContext()).getIdUser(), 
						idTTS, emailFriend) {
					@Override
					public void onFinishRequest(boolean success, String returnItem) {
						if (success) {
							// join all returned messages
							String messege = "";
							// modelGift is read from the request object. Its messages are joined
							// with no separator, so "A" and "B" become "AB".
							for (int i = 0; i < modelGift.getMessage().length; i++) {
								messege += modelGift.getMessage()[i].getMessage();
							}
							
							// send to snackbar
							Snackbar snackbar = Snackbar.make(container_body, messege, Snackbar.LENGTH_LONG);
							View view = snackbar.getView();
							view.setBackgroundResource(R.color.green_kompas);
							TextView text = (TextView) view.findViewById(R.id.snackbar_text);
							text.setMaxLines(8);
				        	text.setTextColor(getResources().getColor(R.color.white));
				            snackbar.show();
				            
							finishScreen();
						}
					}
				};
				// The popup is dismissed after executeAjax is called, whatever the request's
				// outcome.
				apiSendGifts.executeAjax();
				
				// CLOSE POP UP
				if(popupWindow !=null && popupWindow.isShowing())
					popupWindow.dismiss();
			}
		});
		
		// Shown centred over the home_root view of this activity's layout.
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
	
	/**
	 * Waits 1500 ms, leaving the success snackbar visible for that time. It then opens the gift
	 * detail screen with giftId and finishes this activity, so Back does not return to the send
	 * form.
	 */
	private void finishScreen() {
    	Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {	
				Intent intent = new Intent(KirimHadiahActivity.this.getApplicationContext(), HadiahDetailActivity.class);
				intent.putExtra("giftId", giftId);
				startActivity(intent);
				KirimHadiahActivity.this.finish();
			}
		}, 1500);
    }
	
}
