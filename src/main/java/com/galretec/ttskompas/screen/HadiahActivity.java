/*
 * Shows a vertical list of prizes built from two fixed HadiahModel entries, which HadiahAdapter
 * draws using the screen width. Google Analytics records a screen view on each resume, and a
 * Flurry session runs from onStart to onStop. showPopupPointRedeemConfirmation builds a
 * full-window confirmation popup from a RedeemModel. The popup is kept in the public popupWindow
 * field, which every dismiss handler reads.
 */
package com.galretec.ttskompas.screen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.model.HadiahModel;
import com.galretec.ttskompas.model.RedeemModel;
import com.galretec.ttskompas.utility.adapter.HadiahAdapter;
import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;

public class HadiahActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolbarTitle;
    private ImageView buttonBack;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HadiahAdapter adapter;
    /**
     * Holds the same list that is handed to the adapter, so a position reported by the adapter's
     * click listener indexes directly into it.
     */
    private ArrayList<HadiahModel> listModels;

    /**
     * Replaced on every call to showPopupPointRedeemConfirmation. Dismiss handlers read this field
     * when clicked, not the instance they were created with.
     */
    public PopupWindow popupWindow;

    /**
     * Assigned in initGA during onCreate. onResume dereferences it, so initGA must have run before
     * the first resume.
     */
    Tracker tracker;

    /**
     * Builds the tracker from the XML config, turns on advertising ID collection and hands the
     * tracker to GameManager.registerCrashGA.
     */
    public void initGA(){
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
        tracker.enableAdvertisingIdCollection(true);
        GameManager.registerCrashGA(this, tracker);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hadiah);
        // Runs before any view setup, so the tracker exists by the time onResume sends its hit.
        initGA();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Clears the action bar's built-in title so that only the custom toolbar_title view could
        // show text; here that view is blank too.
        getSupportActionBar().setTitle("");

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("");

        buttonBack = (ImageView) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //=====recyclerview======
        recyclerView = (RecyclerView) this.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


        // Passes the screen width in pixels (the x of the returned size) to the adapter.
        adapter = new HadiahAdapter(this, AppUtility.getScreenSize(this).x );
        listModels = new ArrayList<>();

        String title, description, imgURL;
        title = "Hadiah 1";
        description = "description item 1";
        imgURL = "http://sample-host.example/wp-content/uploads/2013/04/logo-sample-2.png";
        HadiahModel model = new HadiahModel(title, description, imgURL);
        listModels.add(model);

        title = "Hadiah 2";
        description = "description item 2";
        imgURL = "https://pbs.twimg.com/profile_images/532090287170936832/oyHS1Jd5_400x400.png";
        model = new HadiahModel(title, description, imgURL);
        listModels.add(model);

        // The items are set before the adapter is attached, so the first layout pass already has
        // both entries.
        adapter.setListItems(listModels);
        recyclerView.setAdapter(adapter);
        adapter.setOnButtonClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position comes from the adapter and must lie within listModels, or get throws
                // IndexOutOfBoundsException.
                HadiahModel hadiahModel = listModels.get(position);
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Opens a Flurry session with the key from string resources. onStop closes it with
        // onEndSession, so each start has a matching end.
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name must be set before send, because the view hit is attributed to the
        // tracker's current screen name.
        tracker.setScreenName(getResources().getString(R.string.ga_login));
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Builds and shows a confirmation popup that fills the window. Each of its three controls (YA,
     * TIDAK and the popup_back area) only dismisses it.
     */
    public void showPopupPointRedeemConfirmation(RedeemModel redeemModel) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout's root params are ignored; the PopupWindow
        // constructor below sets the size instead.
        final View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
        // MATCH_PARENT in both directions plus focusable=true makes the popup cover the window and
        // take input focus.
        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
        TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
        // The heading is split across two TextViews, with the first holding a single letter.
        title1.setText("T");
        title2.setText("ukar Poin");
        TextView txtCustom = (TextView)popupView.findViewById(R.id.textContent);
        // Built from the model. For example, a title of "Voucher" and a point of 50 give
        // "...mendapatkan Voucher dengan menukarkan 50 poin?".
        txtCustom.setText("Apakah anda ingin mendapatkan "+  redeemModel.getTitle() + " dengan menukarkan "+redeemModel.getPoint()+" poin?");
        Button btnLeft = (Button)popupView.findViewById(R.id.popup_button_kiri);
        btnLeft.setText("YA");
        Button btnRight = (Button)popupView.findViewById(R.id.popup_button_kanan);
        btnRight.setText("TIDAK");
        // Converts 1 dp to pixels and applies it as the right button's top, right and bottom
        // margins. The cast requires the button's parent to be a LinearLayout.
        int pixel = AppUtility.getDip(1, this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnRight.getLayoutParams();
        layoutParams.setMargins(0, pixel, pixel, pixel);

        btnRight.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // The null and isShowing checks make a second tap on an already closed popup do
                // nothing.
                if(popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            }});
        btnLeft.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                if(popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            }});
        // showAtLocation needs a view attached to the window. It is looked up by home_root in this
        // activity's content view.
        popupWindow.showAtLocation(findViewById(R.id.home_root), Gravity.CENTER, 0, 0);

        // The popup_back area is a third way to close the popup, alongside the two buttons.
        RelativeLayout relativeLayoutBack = (RelativeLayout) popupView.findViewById(R.id.popup_back);
        relativeLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            }
        });
    }
}
