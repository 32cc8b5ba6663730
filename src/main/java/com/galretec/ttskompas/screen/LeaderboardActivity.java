/*
 * Shows a two-tab leaderboard screen: the TTS archive list (TTSModel items) on tab 0 and a player
 * ranking on tab 1. onCreate sets up the toolbar, the pager and its tabs, then starts one archive
 * request and one player request. Their callbacks push results into the fragments held by the
 * pager adapter. The archive list, its item count and loadingArsip are shared between the first
 * load, which replaces the list, and loadMoreDataArsip, which appends pages to it. Player replies
 * are applied only while the requested period still equals activeTypePlayer.
 */
package com.galretec.ttskompas.screen;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.GetLeaderboardPlayer;
import com.galretec.ttskompas.api.GetLeaderboardTTS;
import com.galretec.ttskompas.api.GetTTSArsip;
import com.galretec.ttskompas.fragment.LeaderboardPemainFragment;
import com.galretec.ttskompas.fragment.LeaderboardTTSFragment;
import com.galretec.ttskompas.model.LeaderboardPlayer;
import com.galretec.ttskompas.model.TTSModel;
import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardActivity extends AppCompatActivity {

	LeaderboardPagerAdapter mSectionsPagerAdapter;

	ViewPager mViewPager;
	ProgressBar progressBar_main;
	/**
	 * The loadDataPlayer callback compares against this field, so a reply for a period other than
	 * the current value is ignored.
	 */
	public GetLeaderboardTTS.LeaderboardType activeTypePlayer = GetLeaderboardTTS.LeaderboardType.bythisyear;
	/**
	 * The first load replaces this list with the response list, and later pages are appended to
	 * it; the same list is passed to ttsFragment.setData each time.
	 */
	List<TTSModel> listTTSArsip = new ArrayList<TTSModel>();
	/**
	 * Public and assigned outside this class; loadData checks it for null before stopping the
	 * refresh animation.
	 */
	public SwipeRefreshLayout swipeViewArsip;
	public boolean progressBar_tts_show = true;
	/**
	 * Sent as a string flag with every archive request; onCreate sets it to "1" or "0" from
	 * GameManager before any request is made.
	 */
	String isLogin = "1";
	String isSucscribe = "0";
	/**
	 * Starts true; the archive callbacks in this class only clear it, and only when a response
	 * holds at least one item.
	 */
	public boolean loadingArsip = true;
	/**
	 * The number of archive items held, used as the offset base for the next page: after a first
	 * load of 15 items, the next request asks for offset 16.
	 */
	int previousTotalArsip = 0;
	int pageSize = 5;
	private Toolbar mToolbar;
	private TextView toolbarTitle;
	private ImageView buttonBack;

	Tracker tracker;
	/**
	 * Builds the tracker from the XML config; it must run before the page listener or any screen
	 * hit uses the tracker, which is why onCreate calls it first.
	 */
	public void initGA() {
		tracker = GoogleAnalytics.getInstance(this)
				.newTracker(R.xml.app_tracker);
		tracker.enableAdvertisingIdCollection(true);

		GameManager.registerCrashGA(this,tracker);


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leaderboard);
		
		initGA();
		if ( GameManager.getInstance(getApplicationContext()).isLogin()){
			isLogin = "1";
		}else{
			isLogin  = "0";
		}
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);		
		setSupportActionBar(mToolbar);		
		getSupportActionBar().setTitle("");
		
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarTitle.setText("");

		buttonBack = (ImageView) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		progressBar_main = (ProgressBar) findViewById(R.id.progressBar_leader_main);
		// The callbacks write into this adapter's ttsFragment and playerFragment fields, so it
		// must exist before loadData and loadDataPlayer run.
		mSectionsPagerAdapter = new LeaderboardPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.setupWithViewPager(mViewPager);

		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// Only the player tab sends a screen hit here; selecting tab 0 sends nothing.
				if (position == 1) {
					tracker.setScreenName(getResources().getString(R.string.ga_lead_player));
					tracker.send(new HitBuilders.AppViewBuilder().build());
				}
			}
		});

		loadData();
		loadDataPlayer(GetLeaderboardTTS.LeaderboardType.bythisyear);
		progressBar_main.setVisibility(View.GONE);

		
		AppUtility.logD("leaderboard", "on create");
	}
	@Override
	protected void onResume() {
		AppUtility.logD("leaderboard", "resume");
		super.onResume();

	
	}
	@Override
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.leaderboard, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}else if (id == android.R.id.home) {
			LeaderboardActivity.this.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void doToast(String title){
	}
	/**
	 * Requests the first 15 archive items from offset 0. progressBar_tts_show is set true after
	 * dispatch and false when the callback runs. On failure only that flag changes: the list, the
	 * offset and the refresh state stay as they were.
	 */
	private void loadData() {
		GetTTSArsip getTTSArsip = new GetTTSArsip(this) {
			
			@Override
			public void onFinishAjax(boolean isSucces, ArrayList<TTSModel> listData) {
				progressBar_tts_show = false;
				if (isSucces){
					if (progressBar_main != null){
						progressBar_main.setVisibility(View.GONE);
					}
					AppUtility.logD("leaderboard", "load success");
					
						// Keeps the response list itself, so later calls to addAll in
						// loadMoreDataArsip grow this same object.
						listTTSArsip = listData;
				previousTotalArsip = listTTSArsip.size();
				mSectionsPagerAdapter.ttsFragment.setData(listTTSArsip);
				// An empty first page leaves loadingArsip true.
				if (listData.size() > 0) {
					loadingArsip = false;

				}

				if (swipeViewArsip != null) {
					swipeViewArsip.setRefreshing(false);
				}
				}
			}
		};
		getTTSArsip.getData(isLogin,isSucscribe,0,15);
		getTTSArsip.executeAjax();
		progressBar_tts_show = true;

		
	}
	/**
	 * Requests the next archive page, starting one past the number of items already held; with 15
	 * held, it asks for offset 16. The progress bar is shown after dispatch and hidden by the
	 * callback whether or not the request succeeded.
	 */
	public void loadMoreDataArsip() {
		GetTTSArsip getTTSArsip= new GetTTSArsip(this) {

			@Override
			public void onFinishAjax(boolean isSucces, ArrayList<TTSModel> listData) {
				if (progressBar_main != null){
					progressBar_main.setVisibility(View.GONE);
				}
				if (isSucces){
					
					// On failure nothing below runs, so previousTotalArsip is unchanged and the
					// next call asks for the same offset again.
					listTTSArsip.addAll(listData);
						previousTotalArsip = listTTSArsip.size();
						mSectionsPagerAdapter.ttsFragment.setData(listTTSArsip);

						if (listData.size()> 0){

						loadingArsip = false;
						}

						swipeViewArsip.setRefreshing(false);
					
				}
			}
		};
		// Pages of pageSize (5) here, unlike the 15 used by the first load.
		getTTSArsip.getData(isLogin,isSucscribe,previousTotalArsip+1,pageSize);
		getTTSArsip.executeAjax();
		progressBar_main.setVisibility(View.VISIBLE);


		AppUtility.logD("leaderboard", "show more arsip");
	}
	/**
	 * Holds the most recent player ranking accepted by the loadDataPlayer callback.
	 */
	LeaderboardPlayer leaderboardPlayer = new LeaderboardPlayer();
	/**
	 * Loads the player ranking for the given period. On success, if that period is still the one
	 * chosen, the data is handed to the fragment currently held by the pager.
	 */
	public void loadDataPlayer(final GetLeaderboardTTS.LeaderboardType type) {

		GetLeaderboardPlayer getLeaderboardPlayer = new GetLeaderboardPlayer(this) {

			@Override
			public void onFinishAjax(boolean isSucces, LeaderboardPlayer listData) {
				if (progressBar_main != null){
					progressBar_main.setVisibility(View.GONE);
				}
				// type is captured when the request is made: a bythisyear request whose reply
				// arrives after activeTypePlayer has changed to another period is dropped.
				if (isSucces && type == activeTypePlayer){
					
					leaderboardPlayer = listData;
					LeaderboardPemainFragment fragment  = mSectionsPagerAdapter.playerFragment;
					fragment.setData(leaderboardPlayer);
					// Re-attach the fragment so its view is rebuilt with the new data, also on a
					// stopped screen, for when the user comes back; a closed screen has no fragment
					if (mSectionsPagerAdapter.playerFragment.isAdded()) {
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						ft.detach(mSectionsPagerAdapter.playerFragment);
						ft.attach(mSectionsPagerAdapter.playerFragment);
						ft.commitAllowingStateLoss();
					}
				}
			}
		};
		getLeaderboardPlayer.getData(type);
		getLeaderboardPlayer.executeAjax();
		// Shown after dispatch; the callback hides it on every reply, including failures and
		// dropped periods.
		progressBar_main.setVisibility(View.VISIBLE);


	}

	/**
	 * The two fragment fields start as new instances, and instantiateItem replaces them with the
	 * instances the FragmentManager actually uses, which may be restored ones. getItem returns
	 * whichever instance a field currently holds.
	 */
	public class LeaderboardPagerAdapter extends FragmentStatePagerAdapter {

		public LeaderboardTTSFragment ttsFragment = new LeaderboardTTSFragment();
		public LeaderboardPemainFragment playerFragment = new LeaderboardPemainFragment();
		public LeaderboardPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			// Positions other than 0 and 1 give null; getCount keeps the pager within 0 and 1.
			Fragment fragment = null;
			switch (position) {
				case 0:
					fragment = ttsFragment;
					break;
				case 1:
					fragment = playerFragment;
					break;
				default:
					break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns an existing fragment for this position if it has one, and
			// otherwise calls getItem.
			Object item = super.instantiateItem(container, position);

			// Keep references to the fragments actually held by the pager
			switch (position) {
				case 0:

					// These casts hold only while getItem returns these fragment types at the same
					// positions.
					ttsFragment = (LeaderboardTTSFragment) item;


					break;
				case 1:

					playerFragment = (LeaderboardPemainFragment) item;
					break;
			}

			return item;
		}

		@Override
		public int getCount() {

			// Must match the cases handled in getItem, instantiateItem and getPageTitle.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// TabLayout reads these titles through setupWithViewPager; other positions get null.
			String title = null;
			switch (position) {
			case 0:
				title = "Top 25 TTS";
				break;
			case 1:
				title = "Top 100 Pemain";
				break;
			}
			return title;
		}

	}
}
