/*
 * Sets up the tutorial layout's toolbar title and back button, and reports the screen to two
 * analytics services. The Google Analytics tracker is created in onCreate, before onResume uses
 * it. Each resume sends a screen view. The Flurry session spans onStart to onStop.
 */
package com.galretec.ttskompas.screen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;

/**
 * The how-to-play page of Home's tutorial tab (fragment_home_tutorial) on a screen of its own, for
 * the drawer and the game's menu.
 */
public class TutorialActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolbarTitle;
    private ImageView buttonBack;

    Tracker tracker;

    /**
     * Builds the tracker from the app_tracker configuration, turns on advertising-id collection
     * and passes it to GameManager.registerCrashGA. This must run before onResume, which reads
     * tracker.
     */
    public void initGA() {
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
        tracker.enableAdvertisingIdCollection(true);
        GameManager.registerCrashGA(this, tracker);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        initGA();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.account_tutorial_title);

        buttonBack = (ImageView) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session opened here is closed in onStop and is keyed by the flurry_key string
        // resource.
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
        // Sent on every resume, so coming back to this screen from another one counts as another
        // view.
        tracker.setScreenName(getResources().getString(R.string.ga_tutorial));
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
