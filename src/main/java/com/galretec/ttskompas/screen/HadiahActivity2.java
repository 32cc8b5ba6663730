/*
 * Shows the prize screen as two tabs in a ViewPager, fed by PagerHadiahAdapter and linked to a
 * TabLayout. The public showPopupTukarPoin opens a confirmation popup for an item. On YA it sends
 * an ApiUsePoin request with the stored email and id. A successful response shows the server's
 * messages in a green Snackbar and re-attaches the pager adapter so the pages reload. The pager
 * and tabs are also rebuilt on every onResume.
 */
package com.galretec.ttskompas.screen;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.ApiUsePoin;
import com.galretec.ttskompas.utility.adapter.PagerHadiahAdapter;

public class HadiahActivity2 extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolbarTitle;
    private ImageView buttonBack;


    private PagerHadiahAdapter adapter;

    /**
     * The tab titles. Numboftabs is derived from this array's length, so there are 2 tabs here,
     * and adding a title raises the count passed to the adapter.
     */
    CharSequence pagerTitle[] = {"Tukar Poin", "Hadiah Kompetisi"};
    int Numboftabs;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout container_body;
    int poin;

    /**
     * Replaced on each showPopupTukarPoin call; the click handlers always act on the most recent
     * popup.
     */
    protected PopupWindow popupWindow;
    /**
     * Read when YA is clicked, not when the popup is built. A second showPopupTukarPoin call
     * before the click changes which email and id are sent.
     */
    private String userEmail;
    private String idPoinRedeem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hadiah2);

        // Must be computed before the adapter is built, because the adapter receives this count.
        Numboftabs = pagerTitle.length;

        //======= Toolbar and Layout ===========
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Daftar Hadiah");

        buttonBack = (ImageView) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //========VIEW PAGER DAN TAB =========

        adapter = new PagerHadiahAdapter(getSupportFragmentManager(), pagerTitle, Numboftabs);
        // The pager adapter uses the activity's support fragment manager, so its fragments belong
        // to this activity.
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        container_body = (LinearLayout) findViewById(R.id.container_body);
        viewPager.setAdapter(adapter);
        // With a limit of 2 and only two tabs, both pages stay alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(2);
        // Builds the tabs from the pager's adapter, so the tab labels follow the page titles the
        // adapter reports.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Setting the adapter again makes the ViewPager rebuild its pages each time the screen
        // returns. The tabs are relinked so they follow the re-set adapter.
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
    }

    public void setPoint(int poin) {
        this.poin = poin;
    }

    /**
     * Shows the point exchange confirmation; email and idPoin are kept in
     * fields so the confirm button can read them later.
     */
    public void showPopupTukarPoin(String content, String email, String idPoin, long cost) {
        userEmail = email;
        idPoinRedeem = idPoin;

        LayoutInflater layoutInflater
                = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
        TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
        title1.setText("T");
        title2.setText("ukar Poin");

        TextView txtCustom = (TextView) popupView.findViewById(R.id.textContent);
        txtCustom.setText("Apakah Anda yakin menukar " + content + " dengan " + cost + " Poin Anda?");

        Button btnLeft = (Button) popupView.findViewById(R.id.popup_button_kiri);
        btnLeft.setText("YA");

        Button btnRight = (Button) popupView.findViewById(R.id.popup_button_kanan);
        btnRight.setText("TIDAK");

        final float scale = getResources().getDisplayMetrics().density;
        // Converts 1 dp to whole pixels by truncation. For example, density 2.75 gives 2 px and
        // density 0.75 gives 0 px.
        int pixel = (int) (1.0f * scale);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnRight.getLayoutParams();
        layoutParams.setMargins(0, pixel, pixel, pixel);


        btnRight.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            }
        });
        btnLeft.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An anonymous subclass overrides onFinishRequest. modelPoin is the response model
                // read from the ApiUsePoin instance, not from this activity.
                ApiUsePoin apiUsePoin = new ApiUsePoin(getApplicationContext(), userEmail, idPoinRedeem) {
                    @Override
                    public void onFinishRequest(boolean result, String response) {
                        // Only a successful result has a visible effect; on failure nothing is
                        // shown.
                        if (result) {
                            String messege = "";

                            // Joins every message with no separator, so "A" and "B" give "AB". An
                            // empty array leaves the Snackbar text empty.
                            for (int i = 0; i < modelPoin.getMessage().length; i++) {
                                messege += modelPoin.getMessage()[i].getMessage();
                            }

                            // Anchored to container_body, so the Snackbar appears inside this
                            // screen's layout.
                            Snackbar snackbar = Snackbar.make(container_body, messege, Snackbar.LENGTH_LONG);
                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundResource(R.color.green_kompas);
                            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);

                            // Allows up to 8 lines so that a long joined message is not cut to the
                            // Snackbar's default line limit.
                            textView.setMaxLines(8);
                            textView.setTextColor(HadiahActivity2.this.getResources().getColor(R.color.white));
                            snackbar.show();
                            // refresh the pager so the new point balance shows; a screen that is not
                            // resumed refreshes again in onResume, and a destroyed one has no pager
                            if (!getSupportFragmentManager().isDestroyed())
                                viewPager.setAdapter(adapter);
                        }
                    }
                };
                // The request starts and the popup closes at once; the result arrives later
                // through onFinishRequest.
                apiUsePoin.executeAjax();

                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            }
        });
        // Anchored on home_root in this activity's layout, centred with no offset.
        popupWindow.showAtLocation(findViewById(R.id.home_root), Gravity.CENTER, 0, 0);

        RelativeLayout relativeLayoutBack = (RelativeLayout) popupView.findViewById(R.id.popup_back);
        relativeLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            }
        });
    }
}
