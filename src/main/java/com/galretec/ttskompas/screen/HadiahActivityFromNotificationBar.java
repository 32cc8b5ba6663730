/*
 * Shows the same two-tab prize screen as a standalone entry point. On the first create it lowers
 * the stored unread-message count. Back, whether the toolbar button or the hardware key, opens
 * MainActivity and finishes this screen. The first resume sends a logged-out user to
 * LoginActivity2 and closes the screen if they return still logged out. A successful point
 * exchange calls onResume directly, so the pager rebuilds.
 */
package com.galretec.ttskompas.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.ApiUsePoin;
import com.galretec.ttskompas.utility.GlobalVariable;
import com.galretec.ttskompas.utility.adapter.PagerHadiahAdapterFromNotification;

public class HadiahActivityFromNotificationBar extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolbarTitle;
    private ImageView buttonBack;


    /**
     * The notification variant of the pager adapter, built with the same titles and tab count as
     * the other prize screen.
     */
    private PagerHadiahAdapterFromNotification adapter;

    CharSequence pagerTitle[] = {"Tukar Poin", "Hadiah Kompetisi"};
    int Numboftabs;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout container_body;
    int poin;

    protected PopupWindow popupWindow;
    private String userEmail;
    private String idPoinRedeem;
    /**
     * True until the first onResume of this instance. A recreated activity is a new instance, so
     * it starts true again.
     */
    boolean isInit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hadiah2);

        // Opening this screen counts as reading one notification, so the stored unread count drops
        // by one on the first create (not on a re-creation after rotation), and never below zero.
        if (savedInstanceState == null)
            GlobalVariable.saveUnreadMessage(getApplicationContext(), Math.max(0, GlobalVariable.getUnreadMessage(getApplicationContext()) - 1));

        Numboftabs = pagerTitle.length;

        //=====Toolbar and Layout ===========
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Daftar Hadiah");

        buttonBack = (ImageView) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through exitToMain instead of onBackPressed, so the toolbar button and the
                // back key behave the same.
                exitToMain();
            }
        });

        //========VIEW PAGER DAN TAB =========

        adapter = new PagerHadiahAdapterFromNotification(getSupportFragmentManager(), pagerTitle, Numboftabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        container_body = (LinearLayout) findViewById(R.id.container_body);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitToMain();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Starts MainActivity and then finishes this screen, so returning from MainActivity does not
     * land here again.
     */
    private void exitToMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Set only when this screen itself sent the user to login. Later resumes use it to close the
     * screen only in that case.
     */
    boolean isRedirectLogin;

    @Override
    protected void onResume() {

        // first resume: send a logged-out user to login; on return, close if still not logged in
        if (isInit) {
            // Login state comes from the GameManager singleton, built on the application context.
            if (!GameManager.getInstance(getApplicationContext()).isLogin()) {
                isRedirectLogin = true;
                Intent intent = new Intent(getApplicationContext(), LoginActivity2.class);
                startActivity(intent);
            }
            // Cleared whether or not a redirect happened, so the login check runs only once per
            // instance.
            isInit = false;
        } else {
            // A user who logged in after the redirect stays here. One who came back still logged
            // out has the screen finished.
            if (isRedirectLogin && !GameManager.getInstance(getApplicationContext()).isLogin()) {
                finish();
            }
        }

        // super.onResume is called after the login check. The pager code below still runs even
        // after finish(), because finish does not end this method.
        super.onResume();


        // Re-attaching the adapter reloads both pages. It runs on every real resume and on the
        // direct call after a successful exchange.
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
    }

    public void setPoint(int poin) {
        this.poin = poin;
    }

    /**
     * Shows the point exchange confirmation for an item and its cost.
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
        // 1 dp in whole pixels, truncated, used as the right button's top, right and bottom
        // margins.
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
                // The anonymous ApiUsePoin reads its response model, modelPoin, from the request
                // object and reports back through onFinishRequest.
                ApiUsePoin apiUsePoin = new ApiUsePoin(getApplicationContext(), userEmail, idPoinRedeem) {
                    @Override
                    public void onFinishRequest(boolean result, String response) {
                        if (result) {
                            String messege = "";

                            // Joins every server message with no separator. An empty array gives
                            // an empty Snackbar text.
                            for (int i = 0; i < modelPoin.getMessage().length; i++) {
                                messege += modelPoin.getMessage()[i].getMessage();
                            }

                            Snackbar snackbar = Snackbar.make(container_body, messege, Snackbar.LENGTH_LONG);

                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundResource(R.color.green_kompas);
                            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);

                            // Up to 8 lines so that a long joined message stays readable.
                            textView.setMaxLines(8);
                            textView.setTextColor(HadiahActivityFromNotificationBar.this.getResources().getColor(R.color.white));
                            snackbar.show();
                            // Calling onResume directly rebuilds the pager and tabs. Because
                            // isInit is already false, only the logged-out check runs, and it
                            // finishes the screen only if isRedirectLogin is set and the user is
                            // not logged in.
                            HadiahActivityFromNotificationBar.this.onResume();

                        }
                    }
                };
                // Starts the request; the popup is dismissed straight after without waiting for
                // the response.
                apiUsePoin.executeAjax();

                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            }
        });
        // Shown centred over home_root, which must be in this activity's layout for the window to
        // be found.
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
