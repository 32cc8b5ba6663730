/*
 * Shows the player ranking for one TTS item, identified by the intent extras "idtts" and "title",
 * for a period chosen in a spinner. Choosing a period other than activeTypeTTS starts a request
 * for it and records the new period. A reply is applied only if its period still matches
 * activeTypeTTS, and it replaces the grid adapter. onCreate loads the year ranking first. onResume
 * sends a screen hit using the tracker built in onCreate.
 */
package com.galretec.ttskompas.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.GetLeaderboardTTS;
import com.galretec.ttskompas.model.LeaderboardTTS;
import com.radyalabs.irfan.util.AppUtility;

public class LeaderboardTTSActivity extends AppCompatActivity {


	/**
	 * Stays null when the intent has no extras, and is then passed to the request as null.
	 */
	String idTTS; 
	String titleTTS; 
	ProgressBar progressBar;
	LeaderboardTTS leaderboardTTS = new LeaderboardTTS();

	private Toolbar mToolbar;
	private TextView toolbarTitle;
	private ImageView buttonBack;

	Tracker tracker;
	public void initGA () {
		tracker = GoogleAnalytics.getInstance(this)
				.newTracker(R.xml.app_tracker);
		tracker.enableAdvertisingIdCollection(true);

		GameManager.registerCrashGA(this,tracker);


	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leaderboard_tts);
		
		initGA();
		Bundle b = getIntent().getExtras();
		if (b != null){
			idTTS = b.getString("idtts");
			titleTTS = b.getString("title");
			AppUtility.logD("title", titleTTS);
		}
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);		
		setSupportActionBar(mToolbar);		
		getSupportActionBar().setTitle("");

		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarTitle.setText(titleTTS);
		
		buttonBack = (ImageView) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progressBar_leader_tts);
		Spinner dropdown = (Spinner)findViewById(R.id.spinner1);
		// The order of these items must match the switch cases 0 to 3 below.
		String[] items = new String[]{"Tahun ini", "Bulan ini", "Minggu ini","Hari ini"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.drawer_list_item,items);
		dropdown.setAdapter(adapter);
		dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		    	switch (i) {
				case 0:
					// activeTypeTTS starts at bythisyear, so the spinner's initial selection of
					// item 0 does not send a second year request after the one from onCreate.
					if (activeTypeTTS != GetLeaderboardTTS.LeaderboardType.bythisyear) {
						loadDataTTS(GetLeaderboardTTS.LeaderboardType.bythisyear);
						activeTypeTTS = GetLeaderboardTTS.LeaderboardType.bythisyear;
					}
					break;
				case 1:
					if (activeTypeTTS != GetLeaderboardTTS.LeaderboardType.bythismonth) {
						loadDataTTS(GetLeaderboardTTS.LeaderboardType.bythismonth);
						activeTypeTTS = GetLeaderboardTTS.LeaderboardType.bythismonth;
					}
					break;
				case 2:
					if (activeTypeTTS != GetLeaderboardTTS.LeaderboardType.bythisweek) {
						loadDataTTS(GetLeaderboardTTS.LeaderboardType.bythisweek);
						activeTypeTTS = GetLeaderboardTTS.LeaderboardType.bythisweek;
					}
					break;
				case 3:
					if (activeTypeTTS != GetLeaderboardTTS.LeaderboardType.bythisday) {
						loadDataTTS(GetLeaderboardTTS.LeaderboardType.bythisday);
						activeTypeTTS = GetLeaderboardTTS.LeaderboardType.bythisday;
					}
				default:
					break;
				}
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> adapterView) {
		        return;
		    }
		});          

		

		// Matches the initial value of activeTypeTTS, so the reply passes the period check unless
		// another period is chosen first.
		loadDataTTS(GetLeaderboardTTS.LeaderboardType.bythisyear);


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
		getMenuInflater().inflate(R.menu.leaderboard_tt, menu);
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
			LeaderboardTTSActivity.this.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each successful response for the period still chosen builds a new grid adapter for the fresh
	 * data; a slower reply for an earlier choice is dropped. The progress bar is hidden whether or
	 * not the request succeeded.
	 */
	private void loadDataTTS(final GetLeaderboardTTS.LeaderboardType type) {
		// A successful reply for the current period creates a new adapter over the returned data;
		// any other reply leaves the grid as it was.
		GetLeaderboardTTS getLeaderboardTTS = new GetLeaderboardTTS(this) {
			
			@Override
			public void onFinishAjax(boolean isSucces, LeaderboardTTS listData) {
				if ( isSucces && type == activeTypeTTS) {
					leaderboardTTS = listData;
					GridView listContainer = (GridView) findViewById(R.id.grid_leaderboard);
					LeaderboardTTSListAdapter adapterGrid = new LeaderboardTTSListAdapter(leaderboardTTS,getApplicationContext());
					listContainer.setAdapter(adapterGrid);

				}
				if (progressBar != null){
					progressBar.setVisibility(View.GONE);
				}

			}
		};
		getLeaderboardTTS.getData(idTTS, type);
		getLeaderboardTTS.executeAjax();
		progressBar.setVisibility(View.VISIBLE);

	}
	/**
	 * Written by the spinner listener and read by each loadDataTTS callback to reject replies for
	 * a period that is no longer chosen.
	 */
	GetLeaderboardTTS.LeaderboardType activeTypeTTS = GetLeaderboardTTS.LeaderboardType.bythisyear;

	/**
	 * Reads rows from the players list of the LeaderboardTTS it was built with; a new adapter is
	 * created for each accepted reply.
	 */
	public class LeaderboardTTSListAdapter extends BaseAdapter {

		private Context mContext;

		private LeaderboardTTS dataTTS = new LeaderboardTTS();

		public LeaderboardTTSListAdapter(LeaderboardTTS data,Context c) {
			mContext = c;
			dataTTS = data;
		}

		@Override
		public int getCount() {
			// A null ranking or null players list gives zero rows, so the grid shows nothing
			// rather than calling getView.
			return dataTTS != null && dataTTS.getPlayers() != null ? dataTTS.getPlayers().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View listTemp = convertView;
			// A recycled row is reused as is, and its three text views are overwritten below; a
			// layout is inflated only when there is no row to reuse.
			if (listTemp == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating with a null parent drops the layout's own root layout parameters.
				listTemp = inflater.inflate(
						R.layout.list_leaderboard_tts, null);
			}
			TextView nomor = (TextView) listTemp.findViewById(R.id.lead_nomor);
	 
			// Rank is the position plus one: position 0 shows "1".
			nomor.setText(position+1+"");
			TextView nama = (TextView) listTemp.findViewById(R.id.lead_nama);
			nama.setText(dataTTS.getPlayers().get(position).getNama());
			TextView value = (TextView) listTemp.findViewById(R.id.lead_value);
			value.setText(dataTTS.getPlayers().get(position).getAvg_time());
			
			
			return listTemp;
		}

	}
	@Override
	protected void onResume() {
		// tracker was assigned in onCreate, which runs before onResume, so it is set here.
		super.onResume();

		tracker.setScreenName(getResources().getString(R.string.ga_lead_tts));
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
}
