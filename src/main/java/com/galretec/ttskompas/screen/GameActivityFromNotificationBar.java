/*
 * Runs one crossword puzzle: the current record held by the GameManager singleton is read, its
 * grid and clue strings are parsed into soalTTS, and the puzzle is shown as a board page plus two
 * clue-list pages in a tabbed pager. The board itself is driven through boardControl, which
 * checks, records, erases and reveals answers. initGame picks normal, time or not-yet-chosen mode
 * from the stored record, and a self-rescheduling runnable on the UI handler counts seconds while
 * timerActive is set. Every dialog is a PopupWindow built from the same popup_cek layout and held
 * in the one popupWindow field, which each new popup replaces. Progress (answers, seconds, mode
 * name) is written back to the record on pause and when a solved puzzle is sent on to
 * SubmitActivityFromNotification.
 */
package com.galretec.ttskompas.screen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.fragment.GameMendatarFragmentFromNotification;
import com.galretec.ttskompas.fragment.GameMenurunFragmentFromNotification;
import com.galretec.ttskompas.fragment.GameTTSFragmentFromNotification;
import com.galretec.ttskompas.model.Question;
import com.galretec.ttskompas.model.TTSDBModel;
import com.galretec.ttskompas.model.TTSModel;
import com.galretec.ttskompas.tts.BoardControlFromNotification;
import com.galretec.ttskompas.tts.GameViewPager;
import com.galretec.ttskompas.tts.NonFocusingHorizontalScrollView;
import com.galretec.ttskompas.tts.NonFocusingScrollView;
import com.galretec.ttskompas.tts.Soal;
import com.galretec.ttskompas.tts.SoalTTS;
import com.galretec.ttskompas.tts.TileFromNotification;
import com.galretec.ttskompas.utility.GlobalVariable;
import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the PopupMenu listener so that onMenuItemClick receives the items of the popup menu
 * opened by the menu image button, not of the action-bar menu.
 */
public class GameActivityFromNotificationBar extends AppCompatActivity implements
        PopupMenu.OnMenuItemClickListener {

    /**
     * Clue the share option works on; it is set only through setActiveSoal, and null means nothing
     * has been picked yet, which the share popup handles with a prompt.
     */
    public Soal activeSoal;
    /**
     * Created as the last step of onCreate, after parseDataSoal has filled soalTTS; the submit and
     * menu handlers and saveData in onPause all call it, so it must exist before any of them can
     * run.
     */
    public BoardControlFromNotification boardControl;
    public View rootView;
    /**
     * This class never assigns the two scroll views; scrollBoard needs both to be set before it is
     * called.
     */
    public NonFocusingScrollView scrollView_vertical;
    public NonFocusingHorizontalScrollView scrollView_horizontal;
    /**
     * Holds the across and down clues built by parseDataSoal, sized by the grid's column and row
     * counts.
     */
    public SoalTTS soalTTS;
    /**
     * setActiveSoal writes the clue text and number into textSoal and textNomor, and does nothing
     * while textSoal is still null.
     */
    public TextView textSoal;
    public TextView textNomor;
    /**
     * onDestroy recycles the bitmap of this view's drawable if it is a BitmapDrawable.
     */
    public ImageView adsView;
    public GameViewPager mViewPager;
    /**
     * Its fragment fields are replaced in instantiateItem, so onCreate and other code read the
     * fragments the pager actually shows.
     */
    PagerAdapter mSectionsPagerAdapter;
    /**
     * Created in initGA; onResume sends a screen hit through it, so initGA must run first in
     * onCreate.
     */
    Tracker tracker;
    /**
     * Filled in initGame from the record's detail; ttsStatus holds the same getId_tts value that
     * initGame compares against "TTS GIFT".
     */
    String ttsStatus;
    String ttsID;
    TextView textTimer;
    /**
     * Shared by every popup in this class: each popup stores itself here, replacing the previous
     * reference, and each dismiss handler and onBackPressed act on whatever popup is stored at
     * that moment.
     */
    PopupWindow popupWindow;
    ImageButton submit;
    private Toolbar mToolbar;
    private TextView toolbarTitle;
    private ImageView buttonBack;
    /**
     * The constant names are what gets stored in the record through name() and matched again,
     * ignoring case, in initGame.
     */
    private enum GameMode {
        normal, time, notset
    }
    /**
     * Stays notset until initGame reads a stored mode or the player picks one in showPilihMode;
     * saveData writes its name on every pause.
     */
    private GameMode gameMode = GameMode.notset;
    /**
     * Stays true until a mode is first initialised. initGame does nothing while it is false.
     */
    private boolean initModeState = true;
    /**
     * Delay in milliseconds between timer ticks, so one tick adds one second.
     */
    private final int interval = 1000;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so the runnable may update textTimer directly.
     */
    private Handler handler = new Handler();
    /**
     * Reschedules itself every interval whatever the state, until onDestroy takes it off the queue.
     * It adds a second only while timerActive is true and textTimer exists, and pausing just stops
     * the counting.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (textTimer != null) {
                if (timerActive) {
                    elapsedTimeSecond += 1;
                    updateTimer();
                }
            }
            handler.postDelayed(this, interval);
        }
    };
    /**
     * Stays empty unless the record has a publish date; it is shown in the toolbar and passed to
     * the submit screen as "title".
     */
    private String ttsTitle = "";


    /**
     * Builds the analytics tracker from the app_tracker XML configuration and registers it for
     * crash reporting through GameManager; it must run before onResume, which uses the tracker.
     */
    public void initGA() {
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
        tracker.enableAdvertisingIdCollection(true);
        GameManager.registerCrashGA(this, tracker);
    }

    /* Timer */
    int elapsedTimeSecond = 0;
    /**
     * Starts true, but nothing is counted until initTimeMode posts the runnable; onPause clears it
     * and onResume sets it again only in time mode for an unfinished puzzle.
     */
    boolean timerActive = true;

    /**
     * Splits elapsedTimeSecond into hours, minutes and seconds and pads each to two digits; for
     * example 3725 seconds gives 1 h, 2 min, 5 s and shows "01:02:05", while 75 seconds gives
     * "01:15".
     */
    private void updateTimer() {
        // calculate time
        int hour = elapsedTimeSecond / 3600;
        // Minutes come from what is left after whole hours are removed: 3725 - 3600 = 125, and 125
        // / 60 = 2.
        int minute = (elapsedTimeSecond - hour * 3600) / 60;
        int second = elapsedTimeSecond - hour * 3600 - minute * 60;

        String hourStr = "";
        String minStr = "";
        String secStr = "";
        if (hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = hour + "";
        }

        if (minute < 10) {
            minStr = "0" + minute;
        } else {
            minStr = minute + "";
        }

        if (second < 10) {
            secStr = "0" + second;
        } else {
            secStr = second + "";
        }
        // The hour field is shown only once at least an hour has passed; hours of 100 or more
        // print without padding, as in "100:00:00".
        if (hour > 0) {
            textTimer.setText(hourStr + ":" + minStr + ":" + secStr);
        } else {
            textTimer.setText(minStr + ":" + secStr);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_game);
        // The gift popup flag is cleared and the unread-message count goes down by one on the first
        // create (not on a re-creation), and never below zero.
        GlobalVariable.saveGiftPopUp(getApplicationContext(),false);
        if (savedInstanceState == null)
            GlobalVariable.saveUnreadMessage(getApplicationContext(),Math.max(0, GlobalVariable.getUnreadMessage(getApplicationContext())-1));
        // Done before the toolbar and pager are set up so the tracker exists for onResume and
        // crash reports.
        initGA();
        AppUtility.logD("gameactivity","on create");
        //inisialisasi toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The system action-bar title is blanked; the puzzle title goes into the custom
        // toolbar_title view instead.
        getSupportActionBar().setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("");
        buttonBack = (ImageView) findViewById(R.id.button_back);
        // The toolbar back arrow leaves by opening MainActivity rather than just finishing.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToMain();
            }
        });

        // If the singleton has no current record, as when the process was restarted, restoreData
        // reloads it; every later getCurrTTS call in this class relies on it being non-null.
        if(GameManager.getInstance(getApplicationContext()).getCurrTTS()==null){
            AppUtility.logD("gameactivity","singleton destroyed");
            GameManager.getInstance(getApplicationContext()).restoreData(getApplicationContext());
        }

        //load judul
        String title=GameManager.getInstance(getApplicationContext()).getCurrTTS().getDetail().getDate_of_publish();
        if(title!=null && !title.isEmpty()){
            ttsTitle=MainActivity.formatTitle(title);
            toolbarTitle.setText(ttsTitle);
        }

        // The pager gets three fixed pages, and TabLayout takes the tab labels from getPageTitle.
        mSectionsPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        mViewPager = (GameViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }
        });

        // Parses the grid size and clues into soalTTS; it must come before boardControl is built
        // at the end of onCreate.
        parseDataSoal();

        // Detaching and then attaching an added fragment in one transaction tears down and
        // rebuilds its view, so a clue list already on screen is redrawn from the clues parsed
        // just above.
        if(mSectionsPagerAdapter.mendatarFragment.isAdded()){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.detach(mSectionsPagerAdapter.mendatarFragment);
            ft.attach(mSectionsPagerAdapter.mendatarFragment);
            ft.commit();
        }
        if(mSectionsPagerAdapter.menurunFragment.isAdded()){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.detach(mSectionsPagerAdapter.menurunFragment);
            ft.attach(mSectionsPagerAdapter.menurunFragment);
            ft.commit();
        }

        // Opens the game popup menu anchored to the button, with this activity as its listener,
        // and hides the soft keyboard while the menu is shown.
        ImageButton menu = (ImageButton) findViewById(R.id.imageButton_menu);
        menu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                PopupMenu popupMenu = new PopupMenu(GameActivityFromNotificationBar.this, view);
                popupMenu.setOnMenuItemClickListener(GameActivityFromNotificationBar.this);
                popupMenu.inflate(R.menu.game);
                popupMenu.show();

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        });

        // Each press checks the board and counts one more trial on the record; the record is saved
        // whatever the result, so the trial count persists even for a wrong answer.
        submit = (ImageButton) findViewById(R.id.imageButton_submit);
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater
                        = (LayoutInflater) getBaseContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
                popupWindow = new PopupWindow(
                        popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);

                TTSDBModel currtts = GameManager.getInstance(getApplicationContext()).getCurrTTS();
                // The trial counter goes up before the check, so the first check is recorded as
                // trial 1.
                currtts.setTrial(currtts.getTrial()+1);

                // The result of the board check chooses the popup text and whether the right
                // button sends (KIRIM) or just closes (KEMBALI).
                if (boardControl.cekJawaban()) {
                    TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
                    title1.setText("C");
                    TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
                    title2.setText("ek Jawaban");
                    TextView body = (TextView) popupView.findViewById(R.id.textContent);
                    body.setText("Selamat! Jawaban anda benar.");
                    Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
                    leftBtn.setText("");
                    Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
                    rightBtn.setText("KIRIM");

                    // One density-independent pixel in screen pixels: with a density of 2.0 the
                    // button gets 2-pixel margins on the top, right and bottom.
                    final float scale = getResources().getDisplayMetrics().density;
                    int px = (int) (1 * scale);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightBtn.getLayoutParams();
                    lp.setMargins(0, px, px, px);
                    rightBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // The submit screen receives the elapsed seconds, the title, the
                            // record ID and the trial count as extras.
                            Intent submitpage = new Intent(GameActivityFromNotificationBar.this, SubmitActivityFromNotification.class);
                            Bundle b = new Bundle();
                            b.putInt("time", elapsedTimeSecond);
                            b.putString("title", ttsTitle);
                            b.putString("idtts", GameManager.getInstance(getApplicationContext()).getCurrTTS().getID());
                            b.putInt("trial", GameManager.getInstance(getApplicationContext()).getCurrTTS().getTrial());
                            submitpage.putExtras(b);
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            startActivity(submitpage);
                            // This activity finishes after handing off to the submit screen, as
                            // the menu "cek" path below does.
                            finish();
                        }
                    });
                    // On a correct check the record is marked complete and the answers and time
                    // are stored before the popup appears, so they are kept even if the player
                    // closes the popup without pressing KIRIM.
                    currtts.setComplete(true);
                    // Stops counting at the moment of the correct check, so the time stored and
                    // later sent is the time of that check.
                    timerActive = false;
                    currtts.setJawaban(boardControl.getRecordJawaban());
                    currtts.setTime_record(elapsedTimeSecond);

                } else {
                    TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
                    title1.setText("C");
                    TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
                    title2.setText("ek Jawaban");
                    TextView body = (TextView) popupView.findViewById(R.id.textContent);
                    body.setText("Terdapat jawaban yang salah, silahkan perbaiki jawaban anda.");
                    Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
                    leftBtn.setText("");
                    Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
                    rightBtn.setText("KEMBALI");

                    final float scale = getResources().getDisplayMetrics().density;
                    int px = (int) (1 * scale);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightBtn.getLayoutParams();
                    lp.setMargins(0, px, px, px);
                    rightBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                // Saves the trial count in both branches, and in the correct branch also the
                // completion, answers and time.
                currtts.save();

                // Every popup is shown full-size and centred over the container view.
                popupWindow.showAtLocation(findViewById(R.id.container), Gravity.CENTER, 0, 0);

                // popup_back is the popup's backdrop; tapping it closes the popup, like the
                // KEMBALI button.
                RelativeLayout back = (RelativeLayout) popupView.findViewById(R.id.popup_back);
                back.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
        });

        // The runnable skips counting while textTimer is null, so counting can only begin after
        // this assignment.
        textTimer = (TextView) findViewById(R.id.text_time);
        boardControl = new BoardControlFromNotification(this);

        // Moving focus onto the timer text keeps it off the board's views when the screen opens.
        textTimer.setFocusable(true);
        textTimer.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitToMain();
                handled = true;
                break;
        }
        return handled ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * Opens MainActivity and then finishes this activity, so back from here returns to the main
     * screen.
     */
    private void exitToMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds "year-MM-dd%20HH:mm:ss" from android.text.format.Time, with the space
     * percent-encoded. Time counts months from 0, so one is added.
     */
    public static String getTimeStamp() {
        // Pads month, day, hour, minute and second to two digits; for example month index 2
        // becomes "03" and hour 9 becomes "09".
        Time now = new Time();
        now.setToNow();
        String sMonth = (now.month + 1) + "";
        String sDate = now.monthDay + "";
        String sHour = now.hour + "";
        String sMinute = now.minute + "";
        String sSecond = now.second + "";
        if (now.month + 1 < 10) {
            sMonth = "0" + (now.month + 1);
        }
        if (now.monthDay < 10) {
            sDate = "0" + now.monthDay;
        }
        if (now.hour < 10) {
            sHour = "0" + now.hour;
        }
        if (now.minute < 10) {
            sMinute = "0" + now.minute;
        }
        if (now.second < 10) {
            sSecond = "0" + now.second;
        }

        // The parts are joined with "-" in the date, "%20" between date and time, and ":" in the
        // time.
        String timestamp = now.year + "-" + sMonth + "-" + sDate
                + "%20" + sHour
                + ":" + sMinute
                + ":" + sSecond;

        return timestamp;
    }

    /**
     * Shows a confirmation popup whose OK button and backdrop both close it and finish the
     * activity; finish runs only if the popup was still showing.
     */
    private void showSuccess() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
        popupWindow = new PopupWindow(
                popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
        title1.setText("K");
        TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
        title2.setText("irim");
        TextView body = (TextView) popupView.findViewById(R.id.textContent);
        body.setText("Jawaban telah terkirim");
        Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
        leftBtn.setText("");
        Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
        rightBtn.setText("OK");
        rightBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    finish();
                }
            }
        });
        popupWindow.showAtLocation(findViewById(R.id.container), Gravity.CENTER, 0, 0);
        RelativeLayout back = (RelativeLayout) popupView.findViewById(R.id.popup_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    finish();
                }
            }
        });
    }

    /**
     * Same layout as showSuccess, but OK and the backdrop only close the popup, so the player
     * stays on the board and can try again.
     */
    private void showFailed() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
        popupWindow = new PopupWindow(
                popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
        title1.setText("K");
        TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
        title2.setText("irim");
        TextView body = (TextView) popupView.findViewById(R.id.textContent);
        body.setText("Pengiriman gagal, silahkan cek koneksi internet anda");
        Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
        leftBtn.setText("");
        Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
        rightBtn.setText("OK");
        rightBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.showAtLocation(findViewById(R.id.container), Gravity.CENTER, 0, 0);
        RelativeLayout back = (RelativeLayout) popupView.findViewById(R.id.popup_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Starts a Flurry session with the key from resources; onStop ends it, so sessions follow
        // the visible lifetime of the screen.
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     */
    public void showToast(final String text) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        // Pausing stops the count and saves answers, seconds and mode, so the time spent away from
        // the screen is never added.
        super.onPause();
        timerActive = false;
        saveData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counting resumes only in time mode for an unfinished puzzle; in normal or notset mode,
        // or once complete, the timer stays stopped.
        if(gameMode == GameMode.time && !GameManager.getInstance(getApplicationContext()).getCurrTTS().isComplete())timerActive = true;
        // One screen-view hit is sent each time the screen comes to the foreground.
        tracker.setScreenName(getResources().getString(R.string.ga_maingame));
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes the pending tick off the queue; without this the runnable would keep rescheduling
        // itself after the activity is gone.
        handler.removeCallbacks(runnable);
        if (adsView != null) {
            Drawable d = adsView.getDrawable();
            // Only a BitmapDrawable has a bitmap to recycle; after recycling, the drawable is
            // removed so the view never draws the recycled bitmap.
            if (d instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = ((BitmapDrawable) d);
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null) bitmap.recycle();
            }
            adsView.setImageDrawable(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the mode from the current record and sets up the timer, submit button and board. A
     * puzzle whose id_tts equals "TTS GIFT" always runs in time mode, whatever mode is stored. A
     * completed puzzle offers a replay, an unchosen mode opens the mode chooser, and an unfinished
     * puzzle gets its saved answers back.
     */
    public void initGame() {
        if (initModeState) {
            TTSDBModel currtts = GameManager.getInstance(getApplicationContext()).getCurrTTS();

            ttsStatus = currtts.getDetail().getId_tts();
            ttsID = currtts.getDetail().getID();

            //cek mode permainan berdasarkan ID dari TTS jika memenuhi waktu mode paicu awalnya hitung waktu selain itu tidak
            if (currtts.getDetail().getId_tts().equalsIgnoreCase("TTS GIFT")) {
                // Gift puzzles skip the stored mode entirely, so the player is never asked to
                // choose one for them.
                gameMode = GameMode.time;
                // The stored seconds are restored and drawn before counting restarts, so time
                // carries on from the last save: a record of 90 shows "01:30" and the next tick
                // makes it 91.
                elapsedTimeSecond = currtts.getTime_record();
                updateTimer();
                initTimeMode();
            } else if (currtts.getMode() == null || currtts.getMode().equalsIgnoreCase(GameMode.notset.name())) {
                // A null mode or "notset" in any letter case leaves the choice to showPilihMode
                // further down, unless the puzzle is already complete.
                gameMode = GameMode.notset;
            } else if (currtts.getMode().equalsIgnoreCase(GameMode.normal.name())) {
                gameMode = GameMode.normal;
                // Normal mode stops the count and disables submit before initNormalMode hides the
                // timer and submit button.
                timerActive = false;
                submit.setEnabled(false);
                initNormalMode();
            } else if (currtts.getMode().equalsIgnoreCase(GameMode.time.name())) {
                // A stored mode that matches none of the three names leaves gameMode and the
                // display unchanged.
                gameMode = GameMode.time;
                elapsedTimeSecond = currtts.getTime_record();
                updateTimer();
                initTimeMode();
            }

            //apabila TTS sudah dimainkan , ubah tampilan komponen board
            if (currtts.isComplete()) {
                // A completed puzzle is shown with its answers filled in and the count stopped,
                // and then a popup asks whether to play it again.
                boardControl.showJawaban();
                timerActive = false;

                LayoutInflater layoutInflater
                        = (LayoutInflater) getBaseContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
                popupWindow = new PopupWindow(
                        popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);

                TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
                title1.setText("P");
                TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
                title2.setText("erhatian!");
                TextView body = (TextView) popupView.findViewById(R.id.textContent);
                body.setText("Anda telah menyelesaikan TTS ini sebelumnya, apakah anda ingin memainkan ulang TTS ini?");
                Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
                leftBtn.setText("YA");
                // YA wipes the board and resets the time to zero, opens the mode chooser, then
                // clears the saved answers and completion flag and saves; the trial count is kept.
                leftBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        boardControl.eraseJawaban();
                        elapsedTimeSecond = 0;
                        // Marked false here because showPilihMode replaces the replay prompt, and
                        // the chosen mode's init method will run from that chooser.
                        initModeState = false;
                        updateTimer();
                        showPilihMode();
                        GameManager.getInstance(getApplicationContext()).getCurrTTS().setJawaban("");
                        GameManager.getInstance(getApplicationContext()).getCurrTTS().setComplete(false);
                        GameManager.getInstance(getApplicationContext()).getCurrTTS().save();
                    }
                });
                Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
                rightBtn.setText("TIDAK");
                // TIDAK keeps the revealed answers, stops the count and disables the board, so the
                // finished puzzle can be viewed but not edited.
                rightBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        timerActive = false;
                        boardControl.disableBoard();
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                popupWindow.showAtLocation(findViewById(R.id.container), Gravity.CENTER, 0, 0);
            } else if (gameMode == GameMode.notset) {
                // Showing the chooser is posted to the container's queue, so it runs later on the
                // UI thread rather than during initGame, since showAtLocation needs the
                // container's window.
                findViewById(R.id.container).post(new Runnable() {
                    @Override
                    public void run() {
                        showPilihMode();
                    }
                });
            }
            // Saved answers are loaded only for an unfinished puzzle with a non-empty answer
            // record; a completed one was already filled by showJawaban.
            if (!currtts.isComplete() && !currtts.getJawaban().equalsIgnoreCase("")) {
                AppUtility.logD("recordJawaban", currtts.getJawaban());
                boardControl.loadJawaban(currtts.getJawaban());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup, and only with no popup showing does the default back
        // handling run.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.game_title, menu);
        // Returning false keeps the action-bar menu from being displayed; game actions go through
        // the popup menu of the menu button instead.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;
        // The check item counts a trial like the submit button, but a correct result records
        // completion only when the player sends in time mode.
        if (item.getItemId() == R.id.item_cek) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
            popupWindow = new PopupWindow(
                    popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            // Each check counts as a trial, just as with the submit button. The check does not
            // save the model; sending does.
            GameManager.getInstance(getApplicationContext()).getCurrTTS().setTrial(GameManager.getInstance(getApplicationContext()).getCurrTTS().getTrial()+1);

            // When correct in time mode the right button becomes KIRIM; in normal mode it is only
            // KEMBALI, so a normal-mode puzzle can be checked but never sent.
            if (boardControl.cekJawaban()) {
                TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
                title1.setText("C");
                TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
                title2.setText("ek Jawaban");
                TextView body = (TextView) popupView.findViewById(R.id.textContent);
                body.setText("Selamat! Jawaban anda benar.");
                Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
                leftBtn.setText("");
                Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
                final float scale = this.getResources().getDisplayMetrics().density;
                int px = (int) (1 * scale);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightBtn.getLayoutParams();
                lp.setMargins(0, px, px, px);

                // Only time mode may send; normal mode, which includes any puzzle whose answers
                // were revealed, only offers KEMBALI.
                if (this.gameMode == GameMode.time) {
                    rightBtn.setText("KIRIM");
                    rightBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Sending marks the TTS complete, stops the timer and records the
                            // answers and time, as the submit button does.
                            TTSDBModel currtts = GameManager.getInstance(getApplicationContext()).getCurrTTS();
                            currtts.setComplete(true);
                            timerActive = false;
                            currtts.setJawaban(boardControl.getRecordJawaban());
                            currtts.setTime_record(elapsedTimeSecond);
                            currtts.save();
                            Intent submitpage = new Intent(GameActivityFromNotificationBar.this, SubmitActivityFromNotification.class);
                            Bundle b = new Bundle();
                            b.putInt("time", elapsedTimeSecond);
                            b.putString("title", ttsTitle);
                            b.putString("idtts", GameManager.getInstance(getApplicationContext()).getCurrTTS().getID());
                            b.putInt("trial", GameManager.getInstance(getApplicationContext()).getCurrTTS().getTrial());
                            submitpage.putExtras(b);
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            startActivity(submitpage);
                            finish();
                        }
                    });
                } else {
                    rightBtn.setText("KEMBALI");
                    rightBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
            } else {
                TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
                title1.setText("C");
                TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
                title2.setText("ek Jawaban");
                TextView body = (TextView) popupView.findViewById(R.id.textContent);
                body.setText("Terdapat jawaban yang salah, silahkan perbaiki jawaban anda.");
                Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
                leftBtn.setText("");
                Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
                rightBtn.setText("KEMBALI");

                final float scale = this.getResources().getDisplayMetrics().density;
                int px = (int) (1 * scale);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightBtn.getLayoutParams();
                lp.setMargins(0, px, px, px);
                rightBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }

            popupWindow.showAtLocation(findViewById(R.id.container), Gravity.CENTER, 0, 0);

            RelativeLayout back = (RelativeLayout) popupView.findViewById(R.id.popup_back);
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            handled = true;
        } else if (item.getItemId() == R.id.item_bantuan) {

            // Gift puzzles get a notice that this option is not available; other puzzles get the
            // option to reveal every answer.
            TTSDBModel currtts = GameManager.getInstance(getApplicationContext()).getCurrTTS();

            if (currtts.getDetail().getId_tts().equalsIgnoreCase("TTS GIFT")) {
                LayoutInflater layoutInflater
                        = (LayoutInflater) getBaseContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
                popupWindow = new PopupWindow(
                        popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                // The help popups turn off outside touches, unlike the check popup, but the
                // backdrop listener below still closes them.
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(true);


                TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
                title1.setText("B");
                TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
                title2.setText("antuan");
                title2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                });
                TextView body = (TextView) popupView.findViewById(R.id.textContent);
                body.setText("Pilihan bantuan tidak tersedia untuk TTS ini");
                Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
                leftBtn.setText("");
                Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
                rightBtn.setText("KEMBALI");
                rightBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                popupWindow.showAtLocation(findViewById(R.id.container), Gravity.CENTER, 0, 0);

                RelativeLayout back = (RelativeLayout) popupView.findViewById(R.id.popup_back);
                back.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                handled = true;
            } else {
                LayoutInflater layoutInflater
                        = (LayoutInflater) getBaseContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
                popupWindow = new PopupWindow(
                        popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(true);


                TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
                title1.setText("B");
                TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
                title2.setText("antuan");
                title2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                });
                TextView body = (TextView) popupView.findViewById(R.id.textContent);
                body.setText("Dengan menggunakan pilihan bantuan ini, seluruh jawaban akan ditampilkan. Namun anda tidak dapat mengirim jawaban dan mode permainan akan diganti menjadi tanpa waktu.");
                Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
                leftBtn.setText("BATAL");
                leftBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
                rightBtn.setText("TUNJUKAN");
                // TUNJUKAN reveals every answer, stops the count, disables submit and switches to
                // normal mode, and the mode is saved at once, so later visits reopen in normal
                // mode with no way to send.
                rightBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        boardControl.showJawaban();
                        timerActive = false;
                        submit.setEnabled(false);
                        // Switching gameMode to normal also keeps onResume from restarting the
                        // count.
                        gameMode = GameMode.normal;
                        initNormalMode();
                        TTSDBModel currtts = GameManager.getInstance(getApplicationContext()).getCurrTTS();
                        currtts.setMode(gameMode.name());
                        currtts.save();
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                popupWindow.showAtLocation(findViewById(R.id.container), Gravity.CENTER, 0, 0);
                konamiCounter = 0;
                RelativeLayout back = (RelativeLayout) popupView.findViewById(R.id.popup_back);
                back.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                handled = true;
            }


        } else if (item.getItemId() == R.id.item_sosmed) {
            // The share popup needs a selected clue; the text gives the answer length as the
            // number of boxes and then the clue, so a five-letter answer reads "5 Kotak: "
            // followed by the question.
            LayoutInflater layoutInflater
                    = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
            popupWindow = new PopupWindow(
                    popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);


            TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
            title1.setText("B");
            TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
            title2.setText("antuan Sosmed");
            TextView body = (TextView) popupView.findViewById(R.id.textContent);
            Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
            Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);

            if (activeSoal != null) {
                body.setText("Bagikan soal berikut: \n" + activeSoal.Answer.length() + " Kotak: " + activeSoal.Question);
                leftBtn.setText("FACEBOOK");
                leftBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        // The SDK is initialised before the ShareDialog is created; if the dialog
                        // cannot show link content, nothing is shown after the popup closes.
                        FacebookSdk.sdkInitialize(GameActivityFromNotificationBar.this);
                        ShareDialog shareDialog = new ShareDialog(GameActivityFromNotificationBar.this);

                        AppUtility.logD("Share Fb","Subject = Puzzle Harian for Android");
                        AppUtility.logD("Share Fb","Text = "+activeSoal.Answer.length()+" Kotak: "+activeSoal.Question);
                        AppUtility.logD("Share Fb","Subject = http://tts.example/");

                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setContentTitle("Puzzle Harian")
                                    .setContentDescription(activeSoal.Answer.length()+" Kotak: "+activeSoal.Question)
                                    .setImageUrl(Uri.parse("http://cdn.marketplaceimages.windowsphone.com/v8/images/4f148859-5213-4a4a-956e-b61e2c6c103a?imageType=ws_icon_large"))
                                    .setContentUrl(Uri.parse("http://tts.example/"))
                                    .build();
                            shareDialog.show(linkContent);
                        }
                    }
                });
                rightBtn.setText("TWITTER");
                rightBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The tweet text carries the same box count and clue, with a hashtag in
                        // front.
                        shareToTwitter("#PuzzleHarianandroid " + activeSoal.Answer.length() + " Kotak: " + activeSoal.Question);
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            } else {
                // With no clue selected, only an OK button is shown, and it simply closes the
                // popup.
                body.setText("Silahkan pilih dahulu soal yang akan di bagikan");
                leftBtn.setText("");
                rightBtn.setText("OK");

                final float scale = this.getResources().getDisplayMetrics().density;
                int px = (int) (1 * scale);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightBtn.getLayoutParams();
                lp.setMargins(0, px, px, px);
                rightBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }

            popupWindow.showAtLocation(findViewById(R.id.container), Gravity.CENTER, 0, 0);
            RelativeLayout back = (RelativeLayout) popupView.findViewById(R.id.popup_back);
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            handled = true;
        } else if (item.getItemId() == R.id.item_tutorial) {
            // Opens the tutorial screen on top of the game without touching the game state.
            Intent tutorialIntent = new Intent(this, TutorialActivity.class);
            startActivity(tutorialIntent);
        } else if (item.getItemId() == R.id.item_hapus) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
            popupWindow = new PopupWindow(
                    popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);


            TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
            title1.setText("H");
            TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
            title2.setText("apus");
            TextView body = (TextView) popupView.findViewById(R.id.textContent);
            body.setText("Seluruh jawaban TTS ini akan dihapus tetapi waktu permainan tidak diulang");
            Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
            leftBtn.setText("BATAL");
            leftBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
            rightBtn.setText("HAPUS");
            rightBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    boardControl.eraseJawaban();
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            popupWindow.showAtLocation(findViewById(R.id.container), Gravity.CENTER, 0, 0);
            RelativeLayout back = (RelativeLayout) popupView.findViewById(R.id.popup_back);
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            handled = true;
        }
        return handled;
    }


    /**
     * Updates the clue text, the number and activeSoal only while textSoal exists; textNomor is
     * assumed to be set whenever textSoal is.
     */
    public void setActiveSoal(Soal soal) {
        if (textSoal != null) {
            textSoal.setText(soal.Question);
            textNomor.setText(soal.Number + "");
            activeSoal = soal;
        }
    }

    /**
     * Reset to zero each time the reveal-answers popup is shown.
     */
    private int konamiCounter = 0;

    /**
     * Asks the player to choose time or normal mode; unlike the other popups, its backdrop
     * listener does nothing, so tapping outside does not close it.
     */
    private void showPilihMode() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
        title1.setText("M");
        TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
        title2.setText("ode Permainan");
        TextView body = (TextView) popupView.findViewById(R.id.textContent);
        body.setText("Pilih mode permainan yang akan anda mainkan");
        Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
        leftBtn.setText("HITUNG WAKTU");
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // HITUNG WAKTU starts counting from the current elapsedTimeSecond, which the
                // replay path has reset to zero; the mode reaches the record on the next pause.
                gameMode = GameMode.time;
                initTimeMode();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
        rightBtn.setText("TANPA WAKTU");
        rightBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // TANPA WAKTU hides the timer and submit; it does not change timerActive itself.
                gameMode = GameMode.normal;
                initNormalMode();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.showAtLocation(findViewById(R.id.container), Gravity.CENTER, 0, 0);
        RelativeLayout back = (RelativeLayout) popupView.findViewById(R.id.popup_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Starts counting in time mode and shows the timer and submit again, which normal mode may
     * have hidden. The runnable is taken off the queue before it is posted, so only one runs.
     */
    private void initTimeMode() {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, interval);
        timerActive = true;
        initModeState = false;
        textTimer.setVisibility(View.VISIBLE);
        findViewById(R.id.image_time).setVisibility(View.VISIBLE);
        submit.setEnabled(true);
        submit.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the timer, its icon and the submit button with INVISIBLE, which keeps their space in
     * the layout, and disables submit; it leaves timerActive alone, which initGame and the reveal
     * option clear themselves.
     */
    private void initNormalMode() {
        initModeState = false;
        textTimer.setVisibility(View.INVISIBLE);
        ImageView imageTimer = (ImageView) findViewById(R.id.image_time);
        imageTimer.setVisibility(View.INVISIBLE);
        submit.setEnabled(false);
        submit.setVisibility(View.INVISIBLE);
    }

    /**
     * Scrolls each axis only when the tile is not fully visible on it, leaving 20 pixels of space
     * before the tile when it can. Vertically, a tile whose top is 500 while the visible area
     * starts at 600 is scrolled to 480, and a tile below the visible area with top 900 is also
     * scrolled to 880, so it lands near the top edge.
     */
    public void scrollBoard(TileFromNotification tile) {
        int xpos = tile.getLeft();
        int ypos = tile.getTop();
        Rect scrollBoundsV = new Rect();
        scrollView_vertical.getDrawingRect(scrollBoundsV);
        Rect visibleV = new Rect();
        // getLocalVisibleRect returns false when none of the tile shows, and a visible height
        // smaller than the tile's height means it is partly cut off; either case triggers the
        // scroll.
        if (!tile.getLocalVisibleRect(visibleV) || visibleV.height() < tile.getHeight()) {
            if (ypos < scrollBoundsV.top) {
                // Near the start the margin is dropped rather than going negative: a top of 12
                // scrolls to 12, not -8.
                ypos = ypos - 20 >= 0 ? ypos - 20 : ypos;
            } else if (tile.getBottom() > scrollBoundsV.bottom) {
                ypos = (ypos) - 20;
            }
            scrollView_vertical.smoothScrollTo(0, ypos);
        }

        Rect scrollBoundsH = new Rect();
        scrollView_horizontal.getDrawingRect(scrollBoundsH);
        Rect visibleH = new Rect();
        // The horizontal pass repeats the vertical logic with left, right and width, scrolling
        // only the horizontal view.
        if (!tile.getLocalVisibleRect(visibleH) || visibleH.width() < tile.getWidth()) {
            if (xpos < scrollBoundsH.left) {
                xpos = xpos - 20 >= 0 ? xpos - 20 : xpos;
            } else if (tile.getRight() > scrollBoundsH.right) {
                xpos = xpos - 20;
            }
            scrollView_horizontal.smoothScrollTo(xpos, 0);
        }
    }

    /**
     * Writes the board's answer record, the elapsed seconds and the mode name to the current
     * record and saves it; a mode never chosen is stored as "notset".
     */
    private void saveData() {
        TTSDBModel currtts = GameManager.getInstance(getApplicationContext()).getCurrTTS();
        currtts.setJawaban(boardControl.getRecordJawaban());
        currtts.setTime_record(elapsedTimeSecond);
        currtts.setMode(gameMode.name());
        currtts.save();
    }

    /**
     * The grid text is split on "x" into rows then columns, for example "15x13" gives 15 rows and
     * 13 columns; SoalTTS takes the column count first.
     */
    private void parseDataSoal() {
        TTSModel ttsModel = GameManager.getInstance(getApplicationContext()).getCurrTTS().getDetail();
        String[] dimension = ttsModel.getGrid().split("x");

        int nRow = Integer.parseInt(dimension[0].trim());
        int nCol = Integer.parseInt(dimension[1].trim());
        soalTTS = new SoalTTS(nCol, nRow);

        String skema_detail = ttsModel.getSkema_detail();
        // Skema entries are separated by "~"; empty ones and those ending in "#" are dropped, and
        // the rest are read as "row|column|..." entries that end with a clue number.
        String[] skema_detail_parse = skema_detail.split("~");
        ArrayList<String> skema_detail_parse_cleared = new ArrayList<String>();
        for (int i = 0; i < skema_detail_parse.length; i++) {
            if (!skema_detail_parse[i].endsWith("#") && !skema_detail_parse[i].equalsIgnoreCase("")) {
                skema_detail_parse_cleared.add(skema_detail_parse[i]);
            }
        }

        List<Question> questions = ttsModel.getQuestions();

        //mencari soal mendatar
        String mendatar = ttsModel.getMendatar();
        // Across clues are separated by "|", and each one has the form "questionId~number"; empty
        // pieces, such as one after a trailing separator, are skipped.
        String[] mendatar_parse = mendatar.split("\\|");
        for (int i = 0; i < mendatar_parse.length; i++) {
            if (!mendatar_parse[i].equalsIgnoreCase("")) {
                String soal_question = "";
                String soal_answer = "";
                int soal_row = 0;
                int soal_collumn = 0;
                String soalTemp[] = mendatar_parse[i].split("~");
                int soal_number = Integer.parseInt(soalTemp[1].trim());
                //mencari detail soal
                int itx = 0;
                boolean found = false;
                // The question ID must appear in questions, compared ignoring case; the loop has
                // no other exit and takes the first match.
                while (!found) {
                    if (soalTemp[0].equalsIgnoreCase(questions.get(itx).getId_quest_tts())) {
                        found = true;
                        soal_answer = questions.get(itx).getJawaban();
                        soal_question = questions.get(itx).getPertanyaan();
                    }
                    itx++;
                }
                found = false;
                itx = 0;
                //mencari lokasi kotak soal
                while (!found) {
                    // Matching is by suffix, so the first cleared entry whose text ends with the
                    // number string wins; for number "12", an entry such as "2|5|12" gives row 2
                    // and column 5.
                    if (skema_detail_parse_cleared.get(itx).endsWith(soalTemp[1])) {
                        String location[] = skema_detail_parse_cleared.get(itx).split("\\|");
                        soal_row = Integer.parseInt(location[0].trim());
                        soal_collumn = Integer.parseInt(location[1].trim());
                        found = true;
                    }
                    itx++;
                }

                // The Soal constructor takes the column before the row, the same order SoalTTS
                // uses for its size.
                Soal soal = new Soal(Soal.TipeSoal.mendatar, soal_number, soal_question, soal_answer, soal_collumn, soal_row);
                soalTTS.addMendatar(soal);
            }
        }

        //mencari soal menurun
        String menurun = ttsModel.getMenurun();
        // Down clues use the same "questionId~number" format, question lookup and suffix matching
        // as the across clues above.
        String[] menurun_parse = menurun.split("\\|");
        for (int i = 0; i < menurun_parse.length; i++) {
            if (!menurun_parse[i].equalsIgnoreCase("")) {
                String soal_question = "";
                String soal_answer = "";
                int soal_row = 0;
                int soal_collumn = 0;
                String soalTemp[] = menurun_parse[i].split("~");
                int soal_number = Integer.parseInt(soalTemp[1].trim());
                //mencari detail soal
                int itx = 0;
                boolean found = false;
                while (!found) {
                    if (soalTemp[0].equalsIgnoreCase(questions.get(itx).getId_quest_tts())) {
                        found = true;
                        soal_answer = questions.get(itx).getJawaban();
                        soal_question = questions.get(itx).getPertanyaan();
                    }
                    itx++;
                }
                found = false;
                itx = 0;
                //mencari lokasi kotak soal
                while (!found) {
                    if (skema_detail_parse_cleared.get(itx).endsWith(soalTemp[1])) {
                        String location[] = skema_detail_parse_cleared.get(itx).split("\\|");
                        soal_row = Integer.parseInt(location[0].trim());
                        soal_collumn = Integer.parseInt(location[1].trim());
                        found = true;

                    }
                    itx++;
                }
                // Down clues go into their own list in soalTTS, separate from the across clues.
                Soal soal = new Soal(Soal.TipeSoal.menurun, soal_number, soal_question, soal_answer, soal_collumn, soal_row);
                soalTTS.addMenurun(soal);
            }
        }
    }

    /**
     * A null text is sent as empty; the send intent is pinned to the first matching activity whose
     * package name starts with com.twitter.android, and a toast appears if there is none.
     */
    public void shareToTwitter(String content) {
        String text = "";
        if (content != null) {
            text = content;
        }
        final Intent tweetIntent = new Intent(
                android.content.Intent.ACTION_SEND);
        tweetIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        tweetIntent.setType("text/plain");

        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> resolvedInfoList = pm.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean resolved = false;
        for (final ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                tweetIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                resolved = true;
                break;
            }
        }
        if (resolved) {
            startActivity(tweetIntent);
        } else {
            showToast("Share failed: Twitter app not installed");
        }
    }

    /**
     * Serves three fixed pages (board, across list and down list) and keeps its fields pointing at
     * the fragments the pager really uses.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * These fresh instances are only the first choice; after re-creation the fragment manager
         * may hand back restored fragments, which instantiateItem stores here instead.
         */
        public GameTTSFragmentFromNotification ttsFragment = new GameTTSFragmentFromNotification();
        public GameMendatarFragmentFromNotification mendatarFragment = new GameMendatarFragmentFromNotification();
        public GameMenurunFragmentFromNotification menurunFragment = new GameMenurunFragmentFromNotification();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = ttsFragment;
                    break;
                case 1:
                    fragment = mendatarFragment;
                    break;
                case 2:
                    fragment = menurunFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Whatever the superclass returns, new or restored, replaces the matching field, so
            // the onCreate reattach code and other callers reach the live fragment.
            Object obj = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    ttsFragment = (GameTTSFragmentFromNotification) obj;
                    break;
                case 1:
                    mendatarFragment = (GameMendatarFragmentFromNotification) obj;
                    break;
                case 2:
                    menurunFragment = (GameMenurunFragmentFromNotification) obj;
                    break;
            }
            return obj;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "TTS";
                    break;
                case 1:
                    title = "Mendatar";
                    break;
                case 2:
                    title = "Menurun";
                    break;
            }
            return title;
        }
    }

    /**
     * Returns true only when there is an active network that reports both connected and available;
     * in every other case it also shows a popup asking the player to check the connection.
     */
    public boolean checkInternetConnection() {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            result = false;
        } else {
            if (!networkInfo.isConnected()) {
                result = false;
            } else {
                if (!networkInfo.isAvailable()) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        // The failure popup is shown by this method itself, so callers only need to check the
        // returned value.
        if (!result) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
            popupWindow = new PopupWindow(
                    popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
            title1.setText("G");
            TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
            title2.setText("agal");
            TextView body = (TextView) popupView.findViewById(R.id.textContent);
            body.setText("Silahkan cek kembali koneksi internet anda.");
            Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
            leftBtn.setText("");
            Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
            rightBtn.setText("OK");

            final float scale = this.getResources().getDisplayMetrics().density;
            int px = (int) (1 * scale);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightBtn.getLayoutParams();
            lp.setMargins(0, px, px, px);
            rightBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });

            popupWindow.showAtLocation(findViewById(R.id.container), Gravity.CENTER, 0, 0);
            RelativeLayout back = (RelativeLayout) popupView.findViewById(R.id.popup_back);
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        }

        return result;
    }
}
