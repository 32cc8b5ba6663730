/*
 * Shows and edits the logged-in user's profile. onCreate wires the views and calls loadProfile
 * straight away. Load and save both take the user id from GameManager at call time, show the
 * progress bar while the request runs, and on success pass the reply's ModelProfile to
 * showProfile, which refills every field. A failure only shows a toast and leaves the fields as
 * they were. E-mail, points, gifts and premium count are read-only text; name and phone are
 * editable.
 */
package com.galretec.ttskompas.screen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.ApiGetProfile;
import com.galretec.ttskompas.api.ApiUpdateProfile;
import com.galretec.ttskompas.model.ModelProfile;

/**
 * The logged-in user's profile from ApiGetProfile; name and phone can be edited and are sent with
 * ApiUpdateProfile, whose reply is the profile shown afterwards.
 */
public class MyProfileActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolbarTitle;
    private ImageView buttonBack;

    private TextView textEmail;
    private EditText textName;
    private EditText textPhone;
    private TextView textPoints;
    private TextView textGifts;
    private TextView textPremium;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.account_profile_title);

        buttonBack = (ImageView) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        textEmail = (TextView) findViewById(R.id.profile_email);
        textName = (EditText) findViewById(R.id.profile_name);
        textPhone = (EditText) findViewById(R.id.profile_phone);
        textPoints = (TextView) findViewById(R.id.profile_points);
        textGifts = (TextView) findViewById(R.id.profile_gifts);
        textPremium = (TextView) findViewById(R.id.profile_premium);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_profile);
        progressBar.setVisibility(View.GONE);

        Button save = (Button) findViewById(R.id.profile_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        loadProfile();
    }

    private void loadProfile() {
        // A null modelProfile counts as failure even when success is true, so showProfile never
        // receives null.
        ApiGetProfile apiGetProfile = new ApiGetProfile(this, GameManager.getInstance(this).getIdUser()) {
            @Override
            public void onFinishRequest(boolean success, String response) {
                progressBar.setVisibility(View.GONE);
                if (success && modelProfile != null) {
                    showProfile(modelProfile);
                } else {
                    Toast.makeText(getApplicationContext(), "Gagal memuat profil", Toast.LENGTH_SHORT).show();
                }
            }
        };
        apiGetProfile.executeAjax();
        // Shown after the request starts and hidden first thing in the callback, whatever the
        // outcome.
        progressBar.setVisibility(View.VISIBLE);
    }

    private void saveProfile() {
        // Both values are trimmed and sent even when empty; nothing is checked before the request.
        String name = textName.getText().toString().trim();
        String phone = textPhone.getText().toString().trim();
        ApiUpdateProfile apiUpdateProfile = new ApiUpdateProfile(this, GameManager.getInstance(this).getIdUser(), name, phone) {
            @Override
            public void onFinishRequest(boolean success, String response) {
                progressBar.setVisibility(View.GONE);
                // A reply without a ProfileView leaves modelProfile null and reports false.
                if (success && modelProfile != null) {
                    // The fields are refilled from the reply, so after a save they show what the
                    // server returned, not what was typed.
                    showProfile(modelProfile);
                    Toast.makeText(getApplicationContext(), "Profil tersimpan", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Gagal menyimpan profil", Toast.LENGTH_SHORT).show();
                }
            }
        };
        apiUpdateProfile.executeAjax();
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showProfile(ModelProfile profile) {
        textEmail.setText(orDash(profile.getProfileEmail()));
        // Name and phone fall back to an empty string rather than a dash. The editable fields then
        // start blank, and a dash is never sent back on save.
        textName.setText(profile.getProfileName() == null ? "" : profile.getProfileName());
        textPhone.setText(profile.getProfileMobilePhone() == null ? "" : profile.getProfileMobilePhone());
        textPoints.setText(orDash(profile.getProfileCountPoint()));
        textGifts.setText(orDash(profile.getProfileCountGift()));
        textPremium.setText(orDash(profile.getProfileCountTtsPremium()));
    }

    /**
     * The profile's values are null when the reply lacks them.
     */
    private static String orDash(String value) {
        // Null or "" becomes "-", while "12" is shown as "12".
        return value == null || value.isEmpty() ? "-" : value;
    }
}
