/*
 * Runs the main screen: a five-tab pager whose fragments get their lists from this activity, and a
 * toolbar with a login/logout button and a notification button whose action depends on the current
 * tab. onCreate builds the views and the adapter, then calls loadData, which starts the remote
 * list requests and reads downloaded items from the local database. Each callback stores its list
 * in a public field, passes it to the tab's fragment through the adapter and rebuilds that
 * fragment with a detach/attach transaction. Per-list offsets, loading flags and in-flight flags
 * are shared by the first load, the load-more methods, the refresh paths, onResume, logout and
 * voucher submission.
 */
package com.galretec.ttskompas.screen;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.ApiGetPushNotif;
import com.galretec.ttskompas.api.GetTTSArsip;
import com.galretec.ttskompas.api.GetTTSPremium;
import com.galretec.ttskompas.api.GetTTSTerbaru;
import com.galretec.ttskompas.api.GetTTSTerpopuler;
import com.galretec.ttskompas.api.PostVoucher;
import com.galretec.ttskompas.fragment.MainArsipFragment;
import com.galretec.ttskompas.fragment.MainDrawerFragment;
import com.galretec.ttskompas.fragment.MainPremiumFragment;
import com.galretec.ttskompas.fragment.MainTerbaruFragment;
import com.galretec.ttskompas.fragment.MainTerpopulerFragment;
import com.galretec.ttskompas.fragment.MainTerunduhFragment;
import com.galretec.ttskompas.model.TTSDBModel;
import com.galretec.ttskompas.model.TTSModel;
import com.galretec.ttskompas.utility.GlobalVariable;
import com.radyalabs.irfan.util.AppUtility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, so the logout and notification buttons share one
 * onClick, which tells them apart by comparing the clicked view with each field.
 */
public class MainActivity extends AppCompatActivity implements
        View.OnClickListener {

    private DrawerLayout drawerLayout;
    public Toolbar mToolbar;
    private MainDrawerFragment mainDrawerFragment;
    public ProgressBar progressBar_main;
    private RelativeLayout containerNotification;
    /**
     * The unread badge over the notification button. onCreate hides it, and the push-notification
     * callbacks show it with a count only when the server reports a nonzero number of unread
     * messages.
     */
    private RelativeLayout containerBadgesNotification;
    private TextView txtNotificationCount;

    /**
     * These lists back the five tabs, and each is handed to its fragment through setData. The
     * first load and the refresh paths replace the list object. Load-more appends to it, and the
     * downloaded list and logout clear the existing object in place.
     */
    public List<TTSModel> listTTSTerbaru = new ArrayList<TTSModel>( );
    public List<TTSModel> listTTSTerpopuler = new ArrayList<TTSModel>( );
    public ArrayList<TTSModel> listTTSTerunduh = new ArrayList<TTSModel>( );
    public List<TTSModel> listTTSArsip = new ArrayList<TTSModel>( );
    public List<TTSModel> listTTSPremium = new ArrayList<TTSModel>( );

    /**
     * Sent as "1" or "0" with the list requests. isSucscribe copies GameManager's premium value
     * when logged in and is "0" otherwise.
     */
    String isLogin = "0";
    String isSucscribe = "0";

    /**
     * Each flag is true while a request for that tab is in flight. It is raised right after the
     * request starts and lowered at the top of the callback, whether the request succeeded or not.
     * The notification-button refresh for a tab runs only while its flag is false. The downloaded
     * tab starts false because it reads the local database, not the network.
     */
    public boolean progressBar_terbaru_show = true;
    public boolean progressBar_terpopuler_show = true;
    public boolean progressBar_terunduh_show = false;
    public boolean progressBar_arsip_show = true;
    public boolean progressBar_premium_show = true;

    /**
     * Public and never assigned in this file. onDestroy recycles its bitmap only when something
     * has set it.
     */
    public ImageView terbaruBG;
    /**
     * Assigned outside this file, so the first-load callbacks check it for null before stopping
     * its spinner.
     */
    public SwipeRefreshLayout swipeViewTerpopuler;
    /**
     * Starts true and is cleared when a page arrives. On load-more it is cleared only when the
     * page holds at least one item, so an empty page leaves it true.
     */
    public boolean loadingTerpopuler = true;
    /**
     * The number of popular items held so far, used as the next offset. After a first load of 10
     * items, load-more asks for offset 10 and the count then becomes 15.
     */
    int previousTotalTerpopuler = 0;

    public SwipeRefreshLayout swipeViewArsip;
    public boolean loadingArsip = true;
    /**
     * The Arsip item count. Load-more adds 1 to it, so after a first load of 15 items the next
     * request starts at 16.
     */
    int previousTotalArsip = 0;

    public SwipeRefreshLayout swipeViewPremium;
    public boolean loadingPremium = true;
    /**
     * The premium item count. Like Arsip, the next premium request starts at this value plus 1.
     */
    int previousTotalPremium = 0;

    /**
     * The number of items asked for by every load-more request and by the premium first page. The
     * first Terpopuler and Arsip loads use 10 and 15 instead.
     */
    int pageSize = 5;

    public ImageView buttonLogout;
    /**
     * Holds whichever popup was opened last. Each new popup overwrites it, and every button
     * handler dismisses whatever it points to at click time, after checking that it is non-null
     * and showing.
     */
    protected PopupWindow popupWindow;
    public ImageView buttonNotification;
    /**
     * Public and read by submitVoucher, so it must be assigned before that method is called.
     */
    public EditText textKode;

    /**
     * Created in onCreate before loadData. Every callback reaches the tab fragments through its
     * public fields, so it must exist before any request finishes.
     */
    public SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    /**
     * Created by initGA. The page listener and onResume send screen hits through it, so initGA has
     * to run first.
     */
    Tracker tracker;

    /**
     * Builds the tracker from the XML configuration, turns on advertising-id collection and hands
     * the tracker to GameManager for crash reporting.
     */
    public void initGA() {
        tracker = GoogleAnalytics.getInstance( this )
                .newTracker( R.xml.app_tracker );
        tracker.enableAdvertisingIdCollection( true );
        GameManager.registerCrashGA( this, tracker );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // The Facebook SDK is initialised first, before the layout and before any later logout
        // call through LoginManager.
        FacebookSdk.sdkInitialize( this );
        setContentView( R.layout.activity_main );

        // initGA must come before the pager listener below, which sends hits through the tracker.
        initGA( );
        mToolbar = (Toolbar) findViewById( R.id.toolbar );
        buttonLogout = (ImageView) findViewById( R.id.button_logout );
        buttonNotification = (ImageView) findViewById( R.id.button_notification );
        containerNotification = (RelativeLayout) findViewById( R.id.container_notification );
        containerBadgesNotification = (RelativeLayout) findViewById( R.id.container_notification_badges );

        txtNotificationCount = (TextView) findViewById( R.id.txt_notification_count );

        // Hidden until a push-notification callback reports unread messages.
        containerBadgesNotification.setVisibility( View.INVISIBLE );

        buttonLogout.setOnClickListener( this );
        buttonNotification.setOnClickListener( this );

        // The toolbar becomes the action bar so getSupportActionBar can set the home display and
        // the title.
        setSupportActionBar( mToolbar );
        getSupportActionBar( ).setDisplayShowHomeEnabled( true );
        getSupportActionBar( ).setTitle( "Kompas TTS" );
        drawerLayout = (DrawerLayout) findViewById( R.id.drawer_layout );
        progressBar_main = (ProgressBar) findViewById( R.id.progressBar_main );
        // The main spinner stays hidden until submitVoucher starts a request, and its callback
        // hides it again.
        progressBar_main.setVisibility( View.GONE );
        mainDrawerFragment = (MainDrawerFragment) getSupportFragmentManager( )
                .findFragmentById( R.id.fragment_drawer );

        // The drawer fragment is wired to the drawer layout and the toolbar before its width is
        // changed below.
        mainDrawerFragment.setUp( R.id.fragment_drawer,
                (DrawerLayout) findViewById( R.id.drawer_layout ), mToolbar );
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mainDrawerFragment
                .getView( ).getLayoutParams( );

        // The drawer width is 75% of the screen, capped at 300 dp. For example, 1080 px at density
        // 3 gives a target of 810, and 300 dp is 900 px, so the width is 810. At 1440 px and
        // density 2 the target is 1080 and the cap is 600, so the width is 600.
        float screenWidth = getResources( ).getDisplayMetrics( ).widthPixels;
        float density = getResources( ).getDisplayMetrics( ).density;
        int targetWidth = (int) ( 0.75f * screenWidth );
        if ( density * 300 < targetWidth ) {
            params.width = (int) ( density * 300 );
        } else {
            params.width = targetWidth;
        }

        mainDrawerFragment.getView( ).setLayoutParams( params );

        // The login state is read once here. It picks the toolbar icon and the string flags sent
        // with every list request that loadData starts.
        if ( GameManager.getInstance( getApplicationContext( ) ).isLogin( ) ) {
            isLogin = "1";
            isSucscribe = GameManager.getInstance( getApplicationContext( ) )
                    .getIsPremium( );

            buttonLogout.setImageResource( R.drawable.ic_action_ico_logout );
        } else {
            isLogin = "0";
            isSucscribe = "0";

            buttonLogout.setImageResource( R.drawable.ic_ico_login );
        }

        // Create the adapter that will return a fragment for each of the five
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(
                getSupportFragmentManager( ) );

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById( R.id.pager );
        mViewPager.setAdapter( mSectionsPagerAdapter );

        // The tab layout is linked to the pager, and the two listeners below keep the selected tab
        // and the pager page in step in both directions.
        final TabLayout tabLayout = (TabLayout) findViewById( R.id.tab_layout );
        tabLayout.setupWithViewPager( mViewPager );

        // Selecting a tab moves the pager to the same position. Position n of the tabs is page n
        // of the adapter.
        tabLayout.setOnTabSelectedListener( new TabLayout.OnTabSelectedListener( ) {
            @Override
            public void onTabSelected( TabLayout.Tab tab ) {
                mViewPager.setCurrentItem( tab.getPosition( ) );
            }

            @Override
            public void onTabUnselected( TabLayout.Tab tab ) {

            }

            @Override
            public void onTabReselected( TabLayout.Tab tab ) {

            }
        } );

        mViewPager
                .addOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener( ) {
                    // Each page change selects the matching tab and sends a screen hit named after
                    // that page. The cases cover positions 0 to 4, the same five pages that
                    // getCount reports.
                    @Override
                    public void onPageSelected( int position ) {
                        TabLayout.Tab tab = tabLayout.getTabAt( position );
                        tab.select( );

                        switch ( position ) {
                            case 0:
                                tracker.setScreenName( getResources( ).getString( R.string.ga_tab_terbaru ) );
                                tracker.send( new HitBuilders.AppViewBuilder( ).build( ) );
                                break;
                            case 1:
                                tracker.setScreenName( getResources( ).getString( R.string.ga_tab_terpopuler ) );
                                tracker.send( new HitBuilders.AppViewBuilder( ).build( ) );
                                break;
                            case 2:
                                tracker.setScreenName( getResources( ).getString( R.string.ga_tab_terunduh ) );
                                tracker.send( new HitBuilders.AppViewBuilder( ).build( ) );
                                break;
                            case 3:
                                tracker.setScreenName( getResources( ).getString( R.string.ga_arsip ) );
                                tracker.send( new HitBuilders.AppViewBuilder( ).build( ) );
                                break;
                            case 4:
                                tracker.setScreenName( getResources( ).getString( R.string.ga_tab_premium ) );
                                tracker.send( new HitBuilders.AppViewBuilder( ).build( ) );
                                break;
                        }
                    }
                } );

        // loadData needs the adapter, the pager and the login flags set above, because its
        // callbacks push data into the adapter's fragments.
        loadData( );

        getHashForFacebook( );
        // A fresh start sends this unread-count request, and onResume sends another, on top of the
        // one loadData starts.
        getUnreadMessage( );
    }

    /**
     * Computes a SHA-1 digest of each signing certificate of the installed package, Base64-encodes
     * it and writes it to the debug log and standard output. Every failure is caught and logged,
     * so onCreate goes on either way.
     */
    private void getHashForFacebook( ) {
        // Add code to print out the key hash
        try {
            PackageInfo info = getPackageManager( ).getPackageInfo(
                    "com.galretec.ttskompas",
                    PackageManager.GET_SIGNATURES );
            for ( Signature signature : info.signatures ) {
                // "SHA" selects the SHA-1 digest. A new digest is made for each signature, so no
                // bytes carry over from one signature to the next.
                MessageDigest md = MessageDigest.getInstance( "SHA" );
                md.update( signature.toByteArray( ) );
                // Base64.DEFAULT puts a line break at the end of the encoded text.
                String keyHash = new String( Base64.encode( md.digest( ), Base64.DEFAULT ) );
                AppUtility.logD( "hash key",
                        "FB HASH KEY = " + keyHash );
                System.out.print( "FB HASH KEY = " + keyHash );
            }
        } catch ( PackageManager.NameNotFoundException e1 ) {
            Log.e( "name not found", e1.toString( ) );
        } catch ( NoSuchAlgorithmException e ) {
            Log.e( "no such an algorithm", e.toString( ) );
        } catch ( Exception e ) {
            Log.e( "exception", e.toString( ) );
        }
    }

    /**
     * Asks the push-notification service for statistics tied to the device id. On success it
     * stores the unread count in GlobalVariable and shows or hides the badge. It runs from
     * onCreate and again on every onResume.
     */
    private void getUnreadMessage( ) {
        String idUser = "";
        String deviceId = "";
        // The user id is used when it is present, and the device id is used otherwise.
        if ( !GameManager.getInstance( this ).getIdUser( ).isEmpty( ) && !GameManager.getInstance( this ).getIdUser( ).equals( "" ) ) {
            idUser = GameManager.getInstance( this ).getIdUser( );
        } else {
            deviceId = GlobalVariable.getDeviceId( this );
        }

        // The request is built with the device id from the application context.
        ApiGetPushNotif apiGetPushNotif = new ApiGetPushNotif( MainActivity.this, GlobalVariable.getDeviceId( getApplicationContext( ) ) ) {
            @Override
            public void onFinishRequest( boolean success, String returnItem ) {
                if ( success ) {
                    // The count is saved for other screens before the badge is updated.
                    GlobalVariable.saveUnreadMessage( getApplicationContext( ), modelPushNotif.getPushNotifStatistic( ).getMsg_unread_count( ) );
                    if ( modelPushNotif != null ) {
                        int messegeUnreadCount = modelPushNotif.getPushNotifStatistic( ).getMsg_unread_count( );
                        AppUtility.logD( "PushNotif", "messege unread count = " + messegeUnreadCount );
                        // A count of 3 shows the badge with "3". A count of 0 sets it to GONE,
                        // which takes it out of layout, unlike the INVISIBLE state set in
                        // onCreate.
                        if ( messegeUnreadCount != 0 ) {
                            containerBadgesNotification.setVisibility( View.VISIBLE );
                            txtNotificationCount.setText( "" + messegeUnreadCount );
                        } else {
                            containerBadgesNotification.setVisibility( View.GONE );
                        }
                    }
                }
            }
        };
        apiGetPushNotif.executeAjax( );
    }

    /**
     * The Flurry session opens and closes with the visible lifetime of the activity, using the key
     * from string resources.
     */
    @Override
    protected void onStart( ) {
        super.onStart( );
        FlurryAgent.onStartSession( this, getResources( ).getString( R.string.flurry_key ) );
    }

    @Override
    protected void onStop( ) {
        super.onStop( );
        FlurryAgent.onEndSession( this );
    }

    /**
     * The Terbaru background bitmap is freed when the activity is destroyed.
     */
    @Override
    protected void onDestroy( ) {
        super.onDestroy( );
        if ( terbaruBG != null ) {
            Drawable bgImg = terbaruBG.getDrawable( );
            if ( bgImg instanceof BitmapDrawable ) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) bgImg;
                Bitmap bitmap = bitmapDrawable.getBitmap( );
                // The bitmap is recycled only when the drawable is a BitmapDrawable with a bitmap.
                // Other drawable types are left alone.
                if ( bitmap != null ) bitmap.recycle( );
            }
            // Clearing the drawable keeps the view from drawing the recycled bitmap later.
            terbaruBG.setImageDrawable( null );
        }

    }

    @Override
    protected void onPostCreate( Bundle savedInstanceState ) {
        super.onPostCreate( savedInstanceState );
    }

    /**
     * Starts one push-notification request and up to four list requests without waiting for any of
     * them, then fills the downloaded tab from the database right away. The premium request is
     * skipped when logged out. The callbacks can finish in any order, and each one touches only
     * its own list, count and flags.
     */
    private void loadData( ) {
        String idUser = "";
        if ( !GameManager.getInstance( this ).getIdUser( ).isEmpty( ) && !GameManager.getInstance( this ).getIdUser( ).equals( "" ) ) {
            idUser = GameManager.getInstance( this ).getIdUser( );
        } else {
            GlobalVariable.getDeviceId( this );
        }

        // This request is sent with the device id, as getUnreadMessage sends it. Its callback only
        // shows the badge. It never hides it.
        ApiGetPushNotif apiGetPushNotif = new ApiGetPushNotif( MainActivity.this, GlobalVariable.getDeviceId( getApplicationContext( ) ) ) {
            @Override
            public void onFinishRequest( boolean success, String returnItem ) {
                if ( success ) {
                    if ( modelPushNotif != null ) {
                        int messegeUnreadCount = modelPushNotif.getPushNotifStatistic( ).getMsg_unread_count( );
                        AppUtility.logD( "PushNotif", "messege unread count = " + messegeUnreadCount );
                        if ( messegeUnreadCount != 0 ) {
                            containerBadgesNotification.setVisibility( View.VISIBLE );
                            txtNotificationCount.setText( "" + messegeUnreadCount );
                        }
                    }
                }
            }
        };
        apiGetPushNotif.executeAjax( );

        // The first popular page covers offsets 0 to 9. On success it replaces the list, sets the
        // count used as the next offset and clears loadingTerpopuler.
        GetTTSTerpopuler getTTSTerpopuler = new GetTTSTerpopuler( this ) {
            @Override
            public void onFinishAjax( boolean isSucces, ArrayList<TTSModel> listData ) {
                progressBar_terpopuler_show = false;
                if ( isSucces ) {
                    listTTSTerpopuler = listData;
                    previousTotalTerpopuler = listTTSTerpopuler.size( );
                    mSectionsPagerAdapter.terpopulerFragment
                            .setData( listTTSTerpopuler );

                    // The fragment is rebuilt only when it is resumed. Otherwise only its data is
                    // set, and commit is used because a resumed fragment means the state has not
                    // been saved.
                    if ( mSectionsPagerAdapter.terpopulerFragment.isResumed( ) ) {
                        FragmentTransaction ft = getSupportFragmentManager( ).beginTransaction( );
                        ft.detach( mSectionsPagerAdapter.terpopulerFragment );
                        ft.attach( mSectionsPagerAdapter.terpopulerFragment );
                        ft.commit( );
                    }

                    loadingTerpopuler = false;
                }
                // The spinner is stopped even when the request failed, so a pull-to-refresh does
                // not spin forever.
                if ( swipeViewTerpopuler != null )
                    swipeViewTerpopuler.setRefreshing( false );
            }
        };

        // The arguments are the login flag, the subscription flag, the offset 0 and the count 10.
        getTTSTerpopuler.getData( isLogin, isSucscribe, 0, 10 );
        getTTSTerpopuler.executeAjax( );

        progressBar_terpopuler_show = true;

        // The Terbaru tab has no offset or loading flag. One request replaces the whole list, and
        // this tab has no load-more method.
        GetTTSTerbaru getTTSTerbaru = new GetTTSTerbaru( this ) {
            @Override
            public void onFinishAjax( boolean isSucces, ArrayList<TTSModel> listData ) {
                progressBar_terbaru_show = false;

                if ( isSucces ) {
                    listTTSTerbaru = listData;
                    mSectionsPagerAdapter.terbaruFragment.setData( listTTSTerbaru );

                    if ( mSectionsPagerAdapter.terbaruFragment.isResumed( ) ) {
                        FragmentTransaction ft =
                                getSupportFragmentManager( ).beginTransaction( );
                        ft.detach( mSectionsPagerAdapter.terbaruFragment );
                        ft.attach( mSectionsPagerAdapter.terbaruFragment );
                        ft.commit( );
                    }
                }
            }
        };

        getTTSTerbaru.getData( isLogin, isSucscribe );
        getTTSTerbaru.executeAjax( );

        progressBar_terbaru_show = true;

        // The first Arsip page asks for 15 items from offset 0. Unlike Terpopuler, the refresh
        // spinner is stopped only on success.
        GetTTSArsip getTTSArsip = new GetTTSArsip( this ) {
            @Override
            public void onFinishAjax( boolean isSucces, ArrayList<TTSModel> listData ) {
                progressBar_arsip_show = false;
                if ( isSucces ) {
                    listTTSArsip = listData;
                    previousTotalArsip = listTTSArsip.size( );
                    mSectionsPagerAdapter.arsipFragment.setData( listTTSArsip );

                    if ( mSectionsPagerAdapter.arsipFragment.isResumed( ) ) {
                        FragmentTransaction ft =
                                getSupportFragmentManager( ).beginTransaction( );
                        ft.detach( mSectionsPagerAdapter.arsipFragment );
                        ft.attach( mSectionsPagerAdapter.arsipFragment );
                        ft.commit( );
                    }
                    loadingArsip = false;
                    if ( swipeViewArsip != null )
                        swipeViewArsip.setRefreshing( false );
                }
            }
        };

        // After 15 items arrive, previousTotalArsip is 15, so loadMoreDataArsip next asks from
        // offset 16.
        getTTSArsip.getData( isLogin, isSucscribe, 0, 15 );
        getTTSArsip.executeAjax( );

        progressBar_arsip_show = true;

        // The premium list is requested only for a logged-in user. Otherwise its in-flight flag is
        // lowered at once, so later refresh paths are not blocked.
        if ( GameManager.getInstance( getApplicationContext( ) ).isLogin( ) ) {
            GetTTSPremium getTTSPremium = new GetTTSPremium( this ) {
                @Override
                public void onFinishAjax( boolean isSucces, ArrayList<TTSModel> listData ) {
                    progressBar_premium_show = false;
                    if ( isSucces ) {
                        listTTSPremium = listData;
                        previousTotalPremium = listTTSPremium.size( );

                        mSectionsPagerAdapter.premiumFragment.setData( listTTSPremium );
                        if ( mSectionsPagerAdapter.premiumFragment.isResumed( ) ) {
                            FragmentTransaction ft =
                                    getSupportFragmentManager( ).beginTransaction( );
                            ft.detach( mSectionsPagerAdapter.premiumFragment );
                            ft.attach( mSectionsPagerAdapter.premiumFragment );
                            ft.commit( );
                        }

                        loadingPremium = false;

                        if ( swipeViewPremium != null )
                            swipeViewPremium.setRefreshing( false );
                    }
                }
            };
            // The first premium request starts at offset previousTotalPremium + 1, which is 1 on a
            // fresh start, and asks for pageSize (5) items.
            getTTSPremium.getData( GameManager.getInstance(
                    getApplicationContext( ) ).getIdUser( ),
                    previousTotalPremium + 1, pageSize );
            getTTSPremium.executeAjax( );

            progressBar_premium_show = true;
        } else {
            progressBar_premium_show = false;
        }

        // ActiveAndroid returns the TTSDBModel rows whose visible column is true. Each row's
        // detail model is added to the downloaded list in query order.
        List<TTSDBModel> downloaded =
                new Select( ).from( TTSDBModel.class )
                        .where( "visible = ?", true )
                        .execute( );
        if ( downloaded != null ) {
            int size = downloaded.size( );
            // The list is cleared only when the query returned a list, so a null result keeps the
            // old items.
            listTTSTerunduh.clear( );
            for ( int i = 0; i < size; i++ ) {
                listTTSTerunduh.add( downloaded.get( i ).getDetail( ) );
            }
        }

        // The local read finishes before this point, so the downloaded fragment gets its data in
        // the same call. The rebuild below also runs only if the fragment is resumed.
        mSectionsPagerAdapter.terunduhFragment.setData( listTTSTerunduh );

        if ( mSectionsPagerAdapter.terunduhFragment.isResumed( ) ) {
            FragmentTransaction ft =
                    getSupportFragmentManager( ).beginTransaction( );
            ft.detach( mSectionsPagerAdapter.terunduhFragment );
            ft.attach( mSectionsPagerAdapter.terunduhFragment );
            ft.commit( );
        }
    }

    /**
     * Appends the next popular page. It is called by the notification-button refresh after the
     * count has been reset to 0, and it can be called from outside, since the method is public.
     */
    public void loadMoreDataTerpopuler( ) {

        GetTTSTerpopuler getTTSTerpopuler = new GetTTSTerpopuler( this ) {
            @Override
            public void onFinishAjax( boolean isSucces, ArrayList<TTSModel> listData ) {
                progressBar_terpopuler_show = false;

                if ( isSucces ) {
                    // listData is appended to the current list, so a refresh that swapped in an
                    // empty list starts again from that empty list.
                    listTTSTerpopuler.addAll( listData );

                    previousTotalTerpopuler = listTTSTerpopuler.size( );

                    mSectionsPagerAdapter.terpopulerFragment
                            .setData( listTTSTerpopuler );

                    // Load-more callbacks rebuild the fragment whenever it is added, not only when
                    // it is resumed: on a stopped screen too, for when the user comes back.
                    if ( mSectionsPagerAdapter.terpopulerFragment.isAdded( ) ) {
                        FragmentTransaction ft =
                                getSupportFragmentManager( ).beginTransaction( );
                        ft.detach( mSectionsPagerAdapter.terpopulerFragment );
                        ft.attach( mSectionsPagerAdapter.terpopulerFragment );
                        ft.commitAllowingStateLoss( );
                    }
                    // An empty page leaves loadingTerpopuler set, while any non-empty page clears
                    // it.
                    if ( listData.size( ) > 0 )
                        loadingTerpopuler = false;
                    swipeViewTerpopuler.setRefreshing( false );
                }
            }
        };

        // Unlike Arsip and premium, the offset here is the count itself: after a reset to 0 the
        // request asks for 5 items from offset 0.
        getTTSTerpopuler.getData( isLogin, isSucscribe, previousTotalTerpopuler, pageSize );
        getTTSTerpopuler.executeAjax( );

        // Raised after the request starts, so a second tab-1 refresh is ignored until the callback
        // lowers it.
        progressBar_terpopuler_show = true;

    }

    /**
     * Appends the next Arsip page from offset previousTotalArsip + 1, in pages of pageSize
     * items. It keeps the same flag rules as loadMoreDataTerpopuler.
     */
    public void loadMoreDataArsip( ) {

        GetTTSArsip getTTSArsip = new GetTTSArsip( this ) {
            @Override
            public void onFinishAjax( boolean isSucces, ArrayList<TTSModel> listData ) {
                progressBar_arsip_show = false;

                if ( isSucces ) {
                    listTTSArsip.addAll( listData );

                    previousTotalArsip = listTTSArsip.size( );
                    mSectionsPagerAdapter.arsipFragment.setData( listTTSArsip );

                    if ( mSectionsPagerAdapter.arsipFragment.isAdded( ) ) {
                        FragmentTransaction ft =
                                getSupportFragmentManager( ).beginTransaction( );
                        ft.detach( mSectionsPagerAdapter.arsipFragment );
                        ft.attach( mSectionsPagerAdapter.arsipFragment );
                        ft.commitAllowingStateLoss( );
                    }
                    if ( listData.size( ) > 0 )
                        loadingArsip = false;
                    swipeViewArsip.setRefreshing( false );
                }
            }
        };

        // With previousTotalArsip at 0 after a refresh, this asks for 5 items from offset 1.
        getTTSArsip.getData( isLogin, isSucscribe, previousTotalArsip + 1, pageSize );
        getTTSArsip.executeAjax( );

        progressBar_arsip_show = true;

    }

    /**
     * Appends the next premium page for the logged-in user id. When logged out it does nothing and
     * leaves the in-flight flag as it was.
     */
    public void loadMoreDataTTSPremium( ) {
        if ( GameManager.getInstance( getApplicationContext( ) ).isLogin( ) ) {
            GetTTSPremium getTTSPremium = new GetTTSPremium( this ) {
                @Override
                public void onFinishAjax( boolean isSucces, ArrayList<TTSModel> listData ) {
                    progressBar_premium_show = false;

                    if ( isSucces ) {
                        listTTSPremium.addAll( listData );

                        previousTotalPremium = listTTSPremium.size( );
                        mSectionsPagerAdapter.premiumFragment
                                .setData( listTTSPremium );

                        if ( mSectionsPagerAdapter.premiumFragment.isAdded( ) ) {
                            FragmentTransaction ft =
                                    getSupportFragmentManager( ).beginTransaction( );
                            ft.detach( mSectionsPagerAdapter.premiumFragment );
                            ft.attach( mSectionsPagerAdapter.premiumFragment );
                            ft.commitAllowingStateLoss( );
                        }
                        if ( listData.size( ) > 0 )
                            loadingPremium = false;
                        swipeViewPremium.setRefreshing( false );
                    }
                }
            };
            // After a refresh resets the count to 0, the first request asks for 5 items from
            // offset 1. Once 5 items are held, the next one starts at 6.
            getTTSPremium.getData( GameManager.getInstance(
                    getApplicationContext( ) ).getIdUser( ),
                    previousTotalPremium + 1, pageSize );
            getTTSPremium.executeAjax( );

            progressBar_premium_show = true;
        }
    }

    public void doToast( String text ) {

    }

    /**
     * Passes the login state to the drawer fragment so it can change its menu.
     */
    protected void setDrawerMenu( boolean isLogin ) {
        mainDrawerFragment.setLogin( isLogin );
    }

    /**
     * The logout button logs out through a confirmation popup when logged in and opens the login
     * screen otherwise. The notification button acts on the current pager page: page 0 opens
     * notifications, pages 1, 3 and 4 reload their lists from the start, and page 2 re-reads the
     * database.
     */
    @Override
    public void onClick( View v ) {
        if ( v.equals( buttonLogout ) ) {
            if ( GameManager.getInstance( getApplicationContext( ) ).isLogin( ) ) {
                showPopupLogout( );
            } else {
                Intent loginpage = new Intent( this, LoginActivity2.class );
                startActivity( loginpage );
            }
        } else if ( v.equals( buttonNotification ) ) {
            if ( mViewPager.getCurrentItem( ) == 0 ) {
                Intent intent = new Intent( getApplicationContext( ), NotificationActivity.class );
                startActivity( intent );
            } else if ( mViewPager.getCurrentItem( ) == 1 ) {
                // A refresh starts only when no popular request is in flight, so repeated taps
                // during a load are ignored.
                if ( !progressBar_terpopuler_show ) {
                    loadingTerpopuler = false;
                    swipeViewTerpopuler.setRefreshing( false );
                    // The count is reset to 0 and the list is replaced with a new empty one. The
                    // fragment is rebuilt empty before the first page is requested again from
                    // offset 0.
                    previousTotalTerpopuler = 0;
                    listTTSTerpopuler = new ArrayList<TTSModel>( );
                    progressBar_terpopuler_show = true;
                    mSectionsPagerAdapter.terpopulerFragment
                            .setData( listTTSTerpopuler );
                    FragmentTransaction ft =
                            getSupportFragmentManager( ).beginTransaction( );
                    ft.detach( mSectionsPagerAdapter.terpopulerFragment );
                    ft.attach( mSectionsPagerAdapter.terpopulerFragment );
                    ft.commit( );
                    // loadingTerpopuler is set again before the request, and the callback clears
                    // it once a non-empty page arrives.
                    loadingTerpopuler = true;
                    loadMoreDataTerpopuler( );

                }
            } else if ( mViewPager.getCurrentItem( ) == 2 ) {
                // The same database query as loadData rebuilds the downloaded list, so items added
                // or hidden since then show up on tap.
                List<TTSDBModel> downloaded =
                        new Select( ).from( TTSDBModel.class )
                                .where( "visible = ?", true )
                                .execute( );
                if ( downloaded != null ) {
                    int size = downloaded.size( );
                    listTTSTerunduh.clear( );
                    for ( int i = 0; i < size; i++ ) {
                        listTTSTerunduh.add( downloaded.get( i ).getDetail( ) );
                    }
                }

                // The list refilled from the database, emptied too when it gives no visible rows,
                // is given to the fragment, which is rebuilt to show it.
                if ( downloaded != null ) {

                    mSectionsPagerAdapter.terunduhFragment
                            .setData( listTTSTerunduh );

                    if ( mSectionsPagerAdapter.terunduhFragment.isResumed( ) ) {
                        FragmentTransaction ft =
                                getSupportFragmentManager( ).beginTransaction( );
                        ft.detach( mSectionsPagerAdapter.terunduhFragment );
                        ft.attach( mSectionsPagerAdapter.terunduhFragment );
                        ft.commit( );
                    }

                }

            } else if ( mViewPager.getCurrentItem( ) == 3 ) {
                // The same reset as the popular tab, but the new request starts at offset 1
                // because loadMoreDataArsip adds 1 to the count.
                if ( !progressBar_arsip_show ) {
                    loadingArsip = false;
                    swipeViewArsip.setRefreshing( false );
                    previousTotalArsip = 0;
                    listTTSArsip = new ArrayList<TTSModel>( );
                    progressBar_arsip_show = true;
                    mSectionsPagerAdapter.arsipFragment.setData( listTTSArsip );

                    // Here the rebuild runs only when the fragment is added, while the popular and
                    // premium refreshes rebuild without checking.
                    if ( mSectionsPagerAdapter.arsipFragment.isAdded( ) ) {
                        FragmentTransaction ft =
                                getSupportFragmentManager( ).beginTransaction( );
                        ft.detach( mSectionsPagerAdapter.arsipFragment );
                        ft.attach( mSectionsPagerAdapter.arsipFragment );
                        ft.commit( );
                    }
                    loadingArsip = true;
                    loadMoreDataArsip( );

                }
            } else if ( mViewPager.getCurrentItem( ) == 4 ) {
                // A premium refresh needs no request in flight and a logged-in user. When logged
                // out, the flag is only lowered and nothing is requested.
                if ( !progressBar_premium_show ) {
                    if ( GameManager.getInstance( getApplicationContext( ) )
                            .isLogin( ) ) {
                        AppUtility.logD( "premium", "refresh" );
                        loadingPremium = false;
                        swipeViewPremium.setRefreshing( false );
                        previousTotalPremium = 0;
                        listTTSPremium = new ArrayList<TTSModel>( );
                        progressBar_premium_show = true;
                        mSectionsPagerAdapter.premiumFragment
                                .setData( listTTSPremium );
                        FragmentTransaction ft =
                                getSupportFragmentManager( ).beginTransaction( );
                        ft.detach( mSectionsPagerAdapter.premiumFragment );
                        ft.attach( mSectionsPagerAdapter.premiumFragment );
                        ft.commit( );
                        loadingPremium = true;
                        loadMoreDataTTSPremium( );

                    } else {
                        // Lowering the flag keeps later taps on this tab from being blocked.
                        progressBar_premium_show = false;
                    }
                }
            }
        }
    }

    /**
     * Runs on first start and after returning from other screens, such as login. It refreshes the
     * unread badge, syncs the toolbar and the drawer with the current login state, and reloads or
     * rebuilds the tabs that depend on that state. The screen hit is sent last.
     */
    @Override
    protected void onResume( ) {
        getUnreadMessage( );
        // buttonLogout is assigned in onCreate, which runs before onResume, so this block runs
        // each time the activity resumes.
        if ( buttonLogout != null ) {
            setDrawerMenu( GameManager.getInstance( getApplicationContext( ) )
                    .isLogin( ) );

            if ( GameManager.getInstance( getApplicationContext( ) ).isLogin( ) ) {
                buttonLogout.setImageResource( R.drawable.ic_action_ico_logout );
                isLogin = "1";

                // Fetches the first premium page every time the activity resumes while logged
                // in, as loadData does. On success the list and count are replaced, not appended,
                // and paging goes on from there. The flag it raises keeps the full reload below
                // from running alongside it.
                GetTTSPremium getTTSPremium = new GetTTSPremium( this ) {
                    @Override
                    public void onFinishAjax( boolean isSucces, ArrayList<TTSModel> listData ) {
                        progressBar_premium_show = false;
                        if ( isSucces ) {
                            listTTSPremium = listData;
                            previousTotalPremium = listTTSPremium.size( );
                            mSectionsPagerAdapter.premiumFragment
                                    .setData( listTTSPremium );

                            if ( mSectionsPagerAdapter.premiumFragment.isAdded( ) ) {
                                FragmentTransaction ft =
                                        getSupportFragmentManager( ).beginTransaction( );
                                ft.detach( mSectionsPagerAdapter.premiumFragment );
                                ft.attach( mSectionsPagerAdapter.premiumFragment );
                                ft.commitAllowingStateLoss( );
                            }
                            loadingPremium = false;
                            if ( swipeViewPremium != null )
                                swipeViewPremium.setRefreshing( false );
                        }
                    }
                };
                // The offset is always 1 here, so resuming replaces the premium list with its
                // first 5 items instead of adding to what was loaded.
                getTTSPremium.getData( GameManager.getInstance(
                        getApplicationContext( ) ).getIdUser( ),
                        1, pageSize );
                getTTSPremium.executeAjax( );
                progressBar_premium_show = true;

                AppUtility.logD( "tts premium", "get" );

            } else {
                // After a logout the icon and isLogin go back to their logged-out values, but
                // isSucscribe is not changed here.
                buttonLogout.setImageResource( R.drawable.ic_ico_login );

                isLogin = "0";
            }
        }

        // The downloaded tab is rebuilt from the list as it stands. This path does not query the
        // database again.
        if ( mSectionsPagerAdapter.terunduhFragment.isResumed( ) ) {
            mSectionsPagerAdapter.terunduhFragment
                    .setData( listTTSTerunduh );

            FragmentTransaction ft =
                    getSupportFragmentManager( ).beginTransaction( );
            ft.detach( mSectionsPagerAdapter.terunduhFragment );
            ft.attach( mSectionsPagerAdapter.terunduhFragment );
            ft.commit( );
        }

        // super.onResume runs after the work above and before the premium check below.
        super.onResume( );

        // A full premium reload runs only when the fragment is added, no premium request is in
        // flight and loadingPremium is clear. When logged out, only the in-flight flag is lowered.
        if ( mSectionsPagerAdapter.premiumFragment.isAdded( ) ) {
            if ( !progressBar_premium_show && !loadingPremium ) {
                if ( GameManager.getInstance( getApplicationContext( ) )
                        .isLogin( ) ) {
                    loadingPremium = false;
                    swipeViewPremium.setRefreshing( false );
                    previousTotalPremium = 0;
                    listTTSPremium = new ArrayList<TTSModel>( );
                    progressBar_premium_show = true;
                    mSectionsPagerAdapter.premiumFragment
                            .setData( listTTSPremium );
                    FragmentTransaction ft =
                            getSupportFragmentManager( ).beginTransaction( );
                    ft.detach( mSectionsPagerAdapter.premiumFragment );
                    ft.attach( mSectionsPagerAdapter.premiumFragment );
                    ft.commit( );
                    loadingPremium = true;
                    loadMoreDataTTSPremium( );

                } else {
                    progressBar_premium_show = false;
                }
            }
        }

        // The main-menu screen hit is sent on every resume, on top of the per-page hits sent when
        // the page changes.
        tracker.setScreenName( getResources( ).getString( R.string.ga_mainmenu ) );
        tracker.send( new HitBuilders.AppViewBuilder( ).build( ) );

    }

    /**
     * Serves the five tab fragments in a fixed order: Terbaru, Terpopuler, Terunduh, Arsip and
     * Premium. Its public fields are how the activity reaches each fragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * These instances are created up front so callbacks can call setData even before the pager
         * asks for a page. instantiateItem may later replace them.
         */
        public MainTerbaruFragment terbaruFragment = new MainTerbaruFragment( );
        public MainTerpopulerFragment terpopulerFragment = new MainTerpopulerFragment( );
        public MainTerunduhFragment terunduhFragment = new MainTerunduhFragment( );
        public MainArsipFragment arsipFragment = new MainArsipFragment( );
        public MainPremiumFragment premiumFragment = new MainPremiumFragment( );

        public SectionsPagerAdapter( FragmentManager fm ) {
            super( fm );
        }

        /**
         * Returns the pre-built fragment for positions 0 to 4 and null for any other position.
         */
        @Override
        public Fragment getItem( int position ) {
            Fragment fragment = null;
            switch ( position ) {
                case 0:
                    fragment = terbaruFragment;
                    break;
                case 1:
                    fragment = terpopulerFragment;
                    break;

                case 2:
                    fragment = terunduhFragment;
                    break;

                case 3:
                    fragment = arsipFragment;
                    break;

                case 4:
                    fragment = premiumFragment;
                    break;
            }

            return fragment;
        }

        /**
         * When the fragment manager already holds a fragment for a position, for example after the
         * activity is re-created, the base class returns that one and does not call getItem.
         * Storing the result keeps the public fields pointing at the fragments that are actually
         * attached.
         */
        @Override
        public Object instantiateItem( ViewGroup container, int position ) {
            Object aux = super.instantiateItem( container, position );
            switch ( position ) {
                case 0:
                    terbaruFragment = (MainTerbaruFragment) aux;
                    break;
                case 1:
                    terpopulerFragment = (MainTerpopulerFragment) aux;
                    break;

                case 2:
                    terunduhFragment = (MainTerunduhFragment) aux;
                    break;

                case 3:
                    arsipFragment = (MainArsipFragment) aux;
                    break;

                case 4:
                    premiumFragment = (MainPremiumFragment) aux;
                    break;
            }
            return aux;
        }

        /**
         * Always 5, which matches the cases in getItem, instantiateItem, getPageTitle and the
         * page-change listener.
         */
        @Override
        public int getCount( ) {
            return 5;
        }

        /**
         * Tab labels come from string resources, and any position outside 0 to 4 gets a null
         * label.
         */
        @Override
        public CharSequence getPageTitle( int position ) {
            String label = null;
            switch ( position ) {
                case 0:
                    label = getString( R.string.title_section1 );
                    break;
                case 1:
                    label = getString( R.string.title_section2 );
                    break;
                case 2:
                    label = getString( R.string.title_section3 );
                    break;
                case 3:
                    label = getString( R.string.title_section4 );
                    break;
                case 4:
                    label = getString( R.string.title_section5 );
                    break;
            }
            return label;
        }
    }

    /**
     * Splits on "-" and expects at least three parts, or it throws ArrayIndexOutOfBoundsException.
     * The second part is turned into an Indonesian month name, so "A-03-B" becomes "B Maret A". A
     * middle part outside "01" to "12" is kept as it is.
     */
    public static String formatTitle( String raw ) {
        String[] rawSplit = raw.split( "-" );
        String month = rawSplit[ 1 ];

        if ( month.equalsIgnoreCase( "01" ) ) {
            month = "Januari";
        } else if ( month.equalsIgnoreCase( "02" ) ) {
            month = "Februari";
        } else if ( month.equalsIgnoreCase( "03" ) ) {
            month = "Maret";
        } else if ( month.equalsIgnoreCase( "04" ) ) {
            month = "April";
        } else if ( month.equalsIgnoreCase( "05" ) ) {
            month = "Mei";
        } else if ( month.equalsIgnoreCase( "06" ) ) {
            month = "Juni";
        } else if ( month.equalsIgnoreCase( "07" ) ) {
            month = "Juli";
        } else if ( month.equalsIgnoreCase( "08" ) ) {
            month = "Agustus";
        } else if ( month.equalsIgnoreCase( "09" ) ) {
            month = "September";
        } else if ( month.equalsIgnoreCase( "10" ) ) {
            month = "Oktober";
        } else if ( month.equalsIgnoreCase( "11" ) ) {
            month = "November";
        } else if ( month.equalsIgnoreCase( "12" ) ) {
            month = "Desember";
        }

        // The parts are reordered as third, month and first, joined by single spaces. Any parts
        // after the third are dropped.
        return rawSplit[ 2 ] + " " + month + " " + rawSplit[ 0 ];
    }

    /**
     * Opens a full-screen, focusable confirmation popup over home_root. The left button logs out
     * and updates the toolbar, the drawer and the premium tab. The right button and the backdrop
     * only close the popup.
     */
    public void showPopupLogout( ) {
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext( )
                .getSystemService( LAYOUT_INFLATER_SERVICE );
        View popupView = layoutInflater.inflate( R.layout.popup_cek, null );
        // The popup fills the screen and is created focusable, so it receives input while it is
        // showing.
        popupWindow = new PopupWindow( popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true );
        popupWindow.setOutsideTouchable( true );
        popupWindow.setFocusable( true );

        // The title is split across two text views, a first letter and the rest, and popup_cek is
        // filled in the same way everywhere in this file.
        TextView title1 = (TextView) popupView.findViewById( R.id.textTitle1 );
        title1.setText( "L" );
        TextView title2 = (TextView) popupView.findViewById( R.id.textTitle2 );
        title2.setText( "og Out" );
        TextView body = (TextView) popupView.findViewById( R.id.textContent );
        body.setText( "Apakah anda ingin log out?" );

        Button leftBtn = (Button) popupView.findViewById( R.id.popup_button_kiri );
        leftBtn.setText( "YA" );
        Button rightBtn = (Button) popupView.findViewById( R.id.popup_button_kanan );
        rightBtn.setText( "TIDAK" );

        // A 1 dp margin converted to pixels: density 2 gives 2 px. It is set on the top, right and
        // bottom of the right button.
        float density = getResources( ).getDisplayMetrics( ).density;
        int px = (int) ( 1 * density );

        LinearLayout.LayoutParams lp =
                (LinearLayout.LayoutParams) rightBtn.getLayoutParams( );
        lp.setMargins( 0, px, px, px );

        rightBtn.setOnClickListener( new OnClickListener( ) {
            @Override
            public void onClick( View view ) {
                if ( popupWindow != null && popupWindow.isShowing( ) )
                    popupWindow.dismiss( );
            }
        } );
        // Confirming ends the Facebook session, clears the stored login and user id, and then
        // resets everything that depends on login without waiting for any network call.
        leftBtn.setOnClickListener( new OnClickListener( ) {
            @Override
            public void onClick( View view ) {
                LoginManager.getInstance( ).logOut( );
                GameManager.getInstance( getApplicationContext( ) ).setLogin( false );
                GameManager.getInstance( getApplicationContext( ) ).setIdUser( "" );
                isLogin = "0";
                buttonLogout.setImageResource( R.drawable.ic_ico_login );

                setDrawerMenu( false );
                // clear() empties the object the premium fragment last received, and the count is
                // set from it, which is 0. setData then hands the same empty list to the fragment.
                listTTSPremium.clear( );
                previousTotalPremium = listTTSPremium.size( );
                mSectionsPagerAdapter.premiumFragment
                        .setData( listTTSPremium );

                // commit is safe here because this runs from a click while the activity is in the
                // foreground.
                if ( mSectionsPagerAdapter.premiumFragment.isAdded( ) ) {
                    FragmentTransaction ft =
                            getSupportFragmentManager( ).beginTransaction( );
                    ft.detach( mSectionsPagerAdapter.premiumFragment );
                    ft.attach( mSectionsPagerAdapter.premiumFragment );
                    ft.commit( );
                }
                // loadingPremium is cleared, so the next onResume check may run its logged-out
                // branch, which only lowers the in-flight flag.
                loadingPremium = false;
                if ( swipeViewPremium != null )
                    swipeViewPremium.setRefreshing( false );

                if ( popupWindow != null && popupWindow.isShowing( ) )
                    popupWindow.dismiss( );
            }
        } );

        // The popup is shown after its handlers are set, so the buttons work from the first frame.
        popupWindow.showAtLocation(
                findViewById( R.id.home_root ),
                Gravity.CENTER, 0, 0 );

        RelativeLayout back = (RelativeLayout) popupView
                .findViewById( R.id.popup_back );
        back.setOnClickListener( new OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                if ( popupWindow != null && popupWindow.isShowing( ) )
                    popupWindow.dismiss( );
            }
        } );
    }

    /**
     * Submits the voucher code in textKode for the logged-in user and shows the result in a popup.
     * If the field is empty, or the user is logged out, it shows a prompt popup and makes no
     * request.
     */
    public void submitVoucher( ) {
        // Concatenating with "" turns the Editable into a String. A code of only spaces is not
        // empty, so it is sent.
        String kodeVoucher = textKode.getText( ) + "";
        if ( GameManager.getInstance( getApplicationContext( ) ).isLogin( ) ) {
            if ( !kodeVoucher.isEmpty( ) ) {
                PostVoucher postVoucher = new PostVoucher(
                        getApplicationContext( ) ) {
                    @Override
                    public void onFinishAjax( boolean isSucces, String content ) {
                        // The callback hides the main spinner and lowers the premium in-flight
                        // flag, which submitVoucher raised when it sent the request.
                        progressBar_main.setVisibility( View.GONE );

                        progressBar_premium_show = false;

                        if ( isSucces ) {
                            // On success the response body is parsed as JSON, and status and
                            // message decide what the popup shows.
                            com.radyalabs.json.JSONObject json =
                                    new com.radyalabs.json.JSONObject( content );
                            String status = json.getString( "status" );
                            String type = json.getString( "type" );
                            String msg = json.getString( "message" );

                            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext( )
                                    .getSystemService( LAYOUT_INFLATER_SERVICE );
                            View popupView = layoutInflater.inflate(
                                    R.layout.popup_cek, null );

                            popupWindow = new PopupWindow(
                                    popupView,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    true );
                            popupWindow.setOutsideTouchable( true );
                            popupWindow.setFocusable( true );

                            TextView title1 = (TextView) popupView
                                    .findViewById( R.id.textTitle1 );
                            title1.setText( "P" );
                            TextView title2 = (TextView) popupView
                                    .findViewById( R.id.textTitle2 );
                            title2.setText( "remium" );

                            // Both outcomes show the server's message. Only an "OK" status,
                            // compared ignoring case, clears the code field, so a rejected code
                            // stays there to be edited.
                            if ( status.equalsIgnoreCase( "OK" ) ) {
                                TextView body = (TextView) popupView
                                        .findViewById( R.id.textContent );
                                body.setText( msg );

                                textKode.setText( "" );
                            } else {
                                TextView body = (TextView) popupView
                                        .findViewById( R.id.textContent );
                                body.setText( msg );
                            }

                            Button leftBtn = (Button) popupView
                                    .findViewById( R.id.popup_button_kiri );
                            // The left button text is set to empty, so only the right OK button is
                            // offered.
                            leftBtn.setText( "" );
                            Button rightBtn = (Button) popupView
                                    .findViewById( R.id.popup_button_kanan );
                            rightBtn.setText( "OK" );

                            // Closing the result popup also reloads the premium list from offset 1
                            // if the user is still logged in, so a voucher that unlocked content
                            // shows up without a manual refresh.
                            rightBtn.setOnClickListener( new OnClickListener( ) {
                                @Override
                                public void onClick( View view ) {
                                    if ( popupWindow != null
                                            && popupWindow.isShowing( ) )
                                        popupWindow.dismiss( );

                                    if ( GameManager.getInstance( getApplicationContext( ) )
                                            .isLogin( ) ) {
                                        AppUtility.logD( "premium", "refresh" );
                                        loadingPremium = false;
                                        swipeViewPremium.setRefreshing( false );
                                        previousTotalPremium = 0;
                                        listTTSPremium = new ArrayList<TTSModel>( );
                                        progressBar_premium_show = true;
                                        mSectionsPagerAdapter.premiumFragment
                                                .setData( listTTSPremium );
                                        FragmentTransaction ft =
                                                getSupportFragmentManager( ).beginTransaction( );
                                        ft.detach( mSectionsPagerAdapter.premiumFragment );
                                        ft.attach( mSectionsPagerAdapter.premiumFragment );
                                        ft.commit( );
                                        loadingPremium = true;
                                        loadMoreDataTTSPremium( );

                                    } else {
                                        progressBar_premium_show = false;
                                    }
                                }
                            } );

                            RelativeLayout back = (RelativeLayout) popupView
                                    .findViewById( R.id.popup_back );
                            // The backdrop listener is empty, so tapping it does not close this
                            // popup, unlike the logout and prompt popups.
                            back.setOnClickListener( new OnClickListener( ) {
                                @Override
                                public void onClick( View v ) {

                                }
                            } );

                            popupWindow.showAtLocation(
                                    findViewById( R.id.home_root ),
                                    Gravity.CENTER, 0, 0 );
                        } else {
                            // A failed request shows a fixed failure message with a single OK
                            // button, and no premium reload follows.
                            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext( )
                                    .getSystemService( LAYOUT_INFLATER_SERVICE );
                            View popupView = layoutInflater.inflate(
                                    R.layout.popup_cek, null );

                            popupWindow = new PopupWindow(
                                    popupView,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    true );
                            popupWindow.setOutsideTouchable( true );
                            popupWindow.setFocusable( true );

                            TextView title1 = (TextView) popupView
                                    .findViewById( R.id.textTitle1 );
                            title1.setText( "P" );
                            TextView title2 = (TextView) popupView
                                    .findViewById( R.id.textTitle2 );
                            title2.setText( "remium" );
                            TextView body = (TextView) popupView
                                    .findViewById( R.id.textContent );
                            body.setText( "submit gagal" );

                            Button leftBtn = (Button) popupView
                                    .findViewById( R.id.popup_button_kiri );
                            leftBtn.setText( "" );

                            Button rightBtn = (Button) popupView
                                    .findViewById( R.id.popup_button_kanan );
                            rightBtn.setText( "OK" );

                            rightBtn.setOnClickListener( new OnClickListener( ) {
                                @Override
                                public void onClick( View view ) {
                                    if ( popupWindow != null
                                            && popupWindow.isShowing( ) )
                                        popupWindow.dismiss( );
                                }
                            } );

                            RelativeLayout back = (RelativeLayout) popupView
                                    .findViewById( R.id.popup_back );
                            back.setOnClickListener( new OnClickListener( ) {
                                @Override
                                public void onClick( View v ) {

                                }
                            } );

                            popupWindow.showAtLocation(
                                    findViewById( R.id.home_root ),
                                    Gravity.CENTER, 0, 0 );
                        }
                    }
                };
                // The user id and the code are sent. The request starts before the spinner and the
                // flag below are raised.
                postVoucher.getData(
                        GameManager.getInstance( getApplicationContext( ) )
                                .getIdUser( ), kodeVoucher );
                postVoucher.executeAjax( );

                progressBar_main.setVisibility( View.VISIBLE );

                // While the voucher request is pending, this flag keeps the tab-4 refresh and the
                // onResume premium reload from starting.
                progressBar_premium_show = true;
            } else {
                // An empty code produces no request and opens a popup asking for a code, which the
                // right button or the backdrop can close.
                LayoutInflater layoutInflater = (LayoutInflater) getBaseContext( )
                        .getSystemService( LAYOUT_INFLATER_SERVICE );
                View popupView = layoutInflater.inflate(
                        R.layout.popup_cek, null );

                popupWindow = new PopupWindow(
                        popupView,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        true );
                popupWindow.setOutsideTouchable( true );
                popupWindow.setFocusable( true );

                TextView title1 = (TextView) popupView
                        .findViewById( R.id.textTitle1 );
                title1.setText( "P" );
                TextView title2 = (TextView) popupView
                        .findViewById( R.id.textTitle2 );
                title2.setText( "remium" );
                TextView body = (TextView) popupView
                        .findViewById( R.id.textContent );
                body.setText( "Silahkan masukan kode anda" );

                Button leftBtn = (Button) popupView
                        .findViewById( R.id.popup_button_kiri );
                leftBtn.setText( "" );
                Button rightBtn = (Button) popupView
                        .findViewById( R.id.popup_button_kanan );
                rightBtn.setText( "OK" );

                rightBtn.setOnClickListener( new OnClickListener( ) {
                    @Override
                    public void onClick( View view ) {
                        if ( popupWindow != null && popupWindow.isShowing( ) )
                            popupWindow.dismiss( );
                    }
                } );

                RelativeLayout back = (RelativeLayout) popupView
                        .findViewById( R.id.popup_back );
                back.setOnClickListener( new OnClickListener( ) {
                    @Override
                    public void onClick( View v ) {
                        if ( popupWindow != null && popupWindow.isShowing( ) )
                            popupWindow.dismiss( );
                    }
                } );

                popupWindow.showAtLocation(
                        findViewById( R.id.home_root ),
                        Gravity.CENTER, 0, 0 );
            }
        } else {
            // A logged-out user gets a popup instead of a request. The left button cancels, and
            // the right button closes the popup and opens the login screen.
            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext( )
                    .getSystemService( LAYOUT_INFLATER_SERVICE );
            View popupView = layoutInflater.inflate(
                    R.layout.popup_cek, null );

            popupWindow = new PopupWindow(
                    popupView,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    true );
            popupWindow.setOutsideTouchable( true );
            popupWindow.setFocusable( true );

            TextView title1 = (TextView) popupView
                    .findViewById( R.id.textTitle1 );
            title1.setText( "P" );
            TextView title2 = (TextView) popupView
                    .findViewById( R.id.textTitle2 );
            title2.setText( "remium" );
            TextView body = (TextView) popupView
                    .findViewById( R.id.textContent );
            body.setText( "Silahkan login terlebih dahulu" );

            Button leftBtn = (Button) popupView
                    .findViewById( R.id.popup_button_kiri );
            leftBtn.setText( "CANCEL" );
            leftBtn.setOnClickListener( new OnClickListener( ) {
                @Override
                public void onClick( View view ) {
                    if ( popupWindow != null && popupWindow.isShowing( ) )
                        popupWindow.dismiss( );
                }
            } );

            Button rightBtn = (Button) popupView
                    .findViewById( R.id.popup_button_kanan );
            rightBtn.setText( "LOGIN" );
            // The login screen is started from the activity, not the application context, so it
            // opens as a normal activity on top of this one.
            rightBtn.setOnClickListener( new OnClickListener( ) {
                @Override
                public void onClick( View view ) {
                    if ( popupWindow != null && popupWindow.isShowing( ) )
                        popupWindow.dismiss( );

                    Intent loginpage = new Intent( MainActivity.this,
                            LoginActivity2.class );
                    startActivity( loginpage );
                }
            } );

            RelativeLayout back = (RelativeLayout) popupView
                    .findViewById( R.id.popup_back );
            back.setOnClickListener( new OnClickListener( ) {
                @Override
                public void onClick( View v ) {
                    if ( popupWindow != null && popupWindow.isShowing( ) )
                        popupWindow.dismiss( );
                }
            } );

            // Every popup here is centred on home_root, so that view must be in the activity
            // layout.
            popupWindow.showAtLocation(
                    findViewById( R.id.home_root ),
                    Gravity.CENTER, 0, 0 );
        }
    }
}
