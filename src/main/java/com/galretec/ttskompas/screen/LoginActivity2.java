/*
 * Runs sign-in as a chain of three requests, each started from the previous one's callback:
 * submitLogin checks the fields, then PostLogin2, requestToken and recordLogin lead to
 * completeLogin. Any failed request or unreadable reply along the way ends in failLogin instead.
 * The progress bar is the shared state of the chain: it is shown once the first request is sent
 * and hidden only by completeLogin or failLogin. The analytics tracker is created in onCreate and
 * used on each resume, and the Flurry session runs from onStart to onStop.
 */
package com.galretec.ttskompas.screen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.ApiRegisterDevice;
import com.galretec.ttskompas.api.PostLogin;
import com.galretec.ttskompas.api.PostLogin2;
import com.galretec.ttskompas.api.Register;
import com.galretec.ttskompas.utility.GlobalVariable;
import com.radyalabs.json.JSONObject;

/**
 * Sign-in by e-mail and password: PostLogin2 checks the login, PostLogin gives the access token and
 * Register records the login. The login is then stored where GameManager reads it back, and the
 * screen closes; the screen it came from shows the logged-in state on resume.
 */
public class LoginActivity2 extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolbarTitle;
    private ImageView buttonBack;

    private EditText textEmail;
    private EditText textPassword;
    private ProgressBar progressBar;

    /**
     * Holds the most recently shown popup. Each showPopup call replaces it, and the dismiss
     * listener reads this field when clicked, so it closes whichever popup is current at that
     * moment.
     */
    private PopupWindow popupWindow;

    /**
     * Set by initGA during onCreate and read in every onResume, so initGA has to run before the
     * screen first resumes.
     */
    Tracker tracker;

    public void initGA() {
        // Built from the app_tracker XML configuration, with advertising-id collection on, and
        // handed to GameManager.registerCrashGA.
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
        tracker.enableAdvertisingIdCollection(true);
        GameManager.registerCrashGA(this, tracker);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Called before any resume, so tracker is never null when onResume sends the screen view.
        initGA();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Blanks the action bar's own title; the visible title is the toolbar_title text view set
        // below.
        getSupportActionBar().setTitle("");

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.account_login_title);

        buttonBack = (ImageView) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        textEmail = (EditText) findViewById(R.id.login_email);
        textPassword = (EditText) findViewById(R.id.login_password);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_login);
        // Hidden until a request is actually sent.
        progressBar.setVisibility(View.GONE);

        Button submit = (Button) findViewById(R.id.login_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });
    }

    private void submitLogin() {
        // The e-mail is trimmed, so a field with only spaces counts as empty. The password is
        // taken exactly as typed, spaces included.
        final String email = textEmail.getText().toString().trim();
        final String password = textPassword.getText().toString();
        // An empty field is asked for and nothing is sent.
        if (email.isEmpty()) {
            showPopup("Silahkan masukan email anda");
            return;
        }
        if (password.isEmpty()) {
            showPopup("Silahkan masukan password anda");
            return;
        }

        // First step. Only a reply whose status equals OK, in any letter case, moves on to
        // requestToken. A failed request, a missing or different status, or any parse exception
        // goes to failLogin, with the server's message when there is one.
        PostLogin2 postLogin2 = new PostLogin2(this) {
            @Override
            public void onFinishAjax(boolean success, String result) {
                if (!success) {
                    failLogin(null);
                    return;
                }
                try {
                    JSONObject raw = new JSONObject(result);
                    if (!raw.has("status") || !raw.getString("status").equalsIgnoreCase("OK")) {
                        failLogin(raw.has("message") ? raw.getString("message") : null);
                        return;
                    }
                    // The reply's e-mail is the user id, also when a user name was typed.
                    String userEmail = raw.has("email") ? raw.getString("email") : email;
                    // Missing fields fall back: user_name falls back to the e-mail. Premium is "1"
                    // only when is_subscriber is exactly the string "1", so "0", "true" or an
                    // absent key all give "0".
                    String userName = raw.has("user_name") ? raw.getString("user_name") : userEmail;
                    String premium = raw.has("is_subscriber") && "1".equals(raw.getString("is_subscriber")) ? "1" : "0";
                    requestToken(userEmail, password, userName, premium);
                } catch (Exception e) {
                    e.printStackTrace();
                    failLogin(null);
                }
            }
        };
        postLogin2.setData(email, password);
        postLogin2.executeAjax();
        // Shown after the request is started. It stays visible through all three steps until
        // completeLogin or failLogin hides it.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Second step. It sends the e-mail from the PostLogin2 reply with the typed password. Here
     * there is no status check: the presence of access_token alone decides between recordLogin and
     * failLogin.
     */
    private void requestToken(final String email, final String password, final String userName, final String premium) {
        PostLogin postLogin = new PostLogin(this) {
            @Override
            public void onFinishAjax(boolean success, String result) {
                if (!success) {
                    failLogin(null);
                    return;
                }
                try {
                    JSONObject raw = new JSONObject(result);
                    if (!raw.has("access_token")) {
                        failLogin(raw.has("message") ? raw.getString("message") : null);
                        return;
                    }
                    recordLogin(email, password, userName, raw.getString("access_token"), premium);
                } catch (Exception e) {
                    e.printStackTrace();
                    failLogin(null);
                }
            }
        };
        postLogin.setData(email, password);
        postLogin.executeAjax();
    }

    /**
     * Third step. Register receives only the name, e-mail and password, so e-mail, token and
     * premium reach completeLogin by being captured in the callback.
     */
    private void recordLogin(final String email, String password, String userName, final String token, final String premium) {
        Register register = new Register(this) {
            @Override
            public void onFinishAjax(boolean success, String data) {
                // The record is bookkeeping: the login was already accepted, whatever it answers.
                completeLogin(email, token, premium);
            }
        };
        register.setData(userName, email, password);
        register.executeAjax();
    }

    /**
     * Stores the login twice: in SharedPreferences for later starts, and in the GameManager
     * singleton so the running app sees it at once.
     */
    private void completeLogin(String email, String token, String premium) {
        // What GameManager's constructor restores after a restart.
        SharedPreferences.Editor editor = getSharedPreferences(GameManager.PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString(GameManager.PREFS_USERNAME, email);
        editor.putString(GameManager.PREFS_TOKEN, token);
        editor.putString(GameManager.PREFS_PREMIUM, premium);
        // commit writes synchronously, so the values are saved before this screen closes.
        editor.commit();

        // Uses the application context rather than this activity, which finishes at the end of
        // this method.
        GameManager gameManager = GameManager.getInstance(getApplicationContext());
        gameManager.setIdUser(email);
        gameManager.setTokenUser(token);
        gameManager.setIsPremium(premium);
        gameManager.setLogin(true);

        // The start registers the device without a user, so each login binds it to the user.
        ApiRegisterDevice registerDevice = new ApiRegisterDevice(getApplicationContext(),
                GlobalVariable.getDeviceId(getApplicationContext()), email,
                GlobalVariable.getDeviceRegistrationId(getApplicationContext())) {
            // The device result is not waited for; the screen closes right after the request is
            // sent.
            @Override
            public void onFinishRequest(boolean success, String response) {
            }
        };
        registerDevice.executeAjax();

        progressBar.setVisibility(View.GONE);
        finish();
    }

    /**
     * A refusal shows the server's message, or a general one, and the screen stays.
     */
    private void failLogin(String message) {
        // Hides the bar before the finishing check, so it is cleared even when no popup can be
        // shown.
        progressBar.setVisibility(View.GONE);
        // If the user left with back while a request was running, the activity is finishing, and a
        // popup on its window is skipped.
        if (isFinishing()) {
            return;
        }
        showPopup(message != null && !message.isEmpty() ? message : "Login gagal, silahkan coba lagi");
    }

    /**
     * Builds a new full-screen, focusable popup from popup_cek on every call. Only the right
     * button is kept, as OK; it and the popup_back background both dismiss the popup.
     */
    private void showPopup(String message) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
        // The title is split over two views: "L" in textTitle1 and "ogin" in textTitle2 together
        // read Login.
        title1.setText("L");
        TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
        title2.setText("ogin");
        TextView content = (TextView) popupView.findViewById(R.id.textContent);
        content.setText(message);

        Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
        leftBtn.setVisibility(View.GONE);
        Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
        rightBtn.setText("OK");
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        };
        rightBtn.setOnClickListener(dismiss);
        RelativeLayout back = (RelativeLayout) popupView.findViewById(R.id.popup_back);
        back.setOnClickListener(dismiss);
        // Anchored to the home_root view of this activity's layout and centred on its window.
        popupWindow.showAtLocation(findViewById(R.id.home_root), Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so one Flurry session covers each time the screen is
        // visible.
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
        // Sends a screen view on every resume, including a return from another screen.
        tracker.setScreenName(getResources().getString(R.string.ga_login));
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
