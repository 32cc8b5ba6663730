/*
 * Shows the popular crossword list as a grid and lets a tap download, unhide or open a puzzle.
 * onCreateView connects the host MainActivity's swipe view, progress bar and paging flag, then
 * hands dataTTS to TerpopulerListAdapter; scrolling to the end asks the activity for more rows.
 * Each row searches the activity's listTTSTerunduh by ID to pick a play or download icon. A tap
 * looks first in that list, then in the local TTSDBModel table, and only then calls GetDetailTTS.
 * After a save, listTTSTerunduh is refreshed and the downloaded tab is detached and attached so it
 * redraws.
 */
package com.galretec.ttskompas.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.GetDetailTTS;
import com.galretec.ttskompas.api.PostDownload;
import com.galretec.ttskompas.model.Question;
import com.galretec.ttskompas.model.TTSDBModel;
import com.galretec.ttskompas.model.TTSModel;
import com.galretec.ttskompas.screen.GameActivity;
import com.galretec.ttskompas.screen.MainActivity;
import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class MainTerpopulerFragment extends Fragment{
	/**
	 * Set in onCreateView; every listener below reaches shared state through it (listTTSTerunduh,
	 * loadingTerpopuler, the progress bars, the pager adapter), so the host must be a
	 * MainActivity.
	 */
	MainActivity activity;
	public List<TTSModel> dataTTS = new ArrayList<TTSModel>();

	/**
	 * Swaps the reference without copying or notifying anything; the adapter keeps the list it was
	 * given in onCreateView, so a list set later shows only once the view is created again.
	 */
	public void setData(List<TTSModel> data){
		dataTTS = data; 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_terpopuler, container, false);
		this.activity = (MainActivity)this.getActivity();
		
		// Stored on the activity so the scroll listener below can turn the spinner on through it.
		this.activity.swipeViewTerpopuler = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe);
		this.activity.swipeViewTerpopuler.setColorSchemeColors(Color.rgb(123	,152	,38	), Color.rgb(152,186,50), Color.rgb(213,248,110), Color.rgb(255,255,255));
		
		this.activity.swipeViewTerpopuler.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			   @Override
			   public void onRefresh() {			       
			       // A pull starts no reload and just stops the spinner at once, so new rows come
			       // only from the scroll paging below.
			       activity.swipeViewTerpopuler.setRefreshing(false);
			   }
			});
		
		ProgressBar progressBar_terpopuler = ((ProgressBar)rootView.findViewById(R.id.progressBar_terpopuler));
		// Visibility comes from a flag on the activity, so a recreated view shows the same loading
		// state.
		progressBar_terpopuler.setVisibility(this.activity.progressBar_terpopuler_show ? View.VISIBLE : View.GONE);
		
		GridView listContainer = ((GridView)rootView.findViewById(R.id.section_list));
		// The adapter gets the same list object as dataTTS, not a copy.
		TerpopulerListAdapter adapter = new TerpopulerListAdapter(dataTTS, this.activity.getApplicationContext());
		listContainer.setAdapter(adapter);		
		listContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
	        @Override
	        public void onScrollStateChanged(AbsListView arg0, int arg1) {	     
	        }
	         
	        @Override
	        public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount,
	                int totalItemCount) {
	        	
	        	// Fires when the last item is visible: first 10, visible 6, total 16 gives 16 >=
	        	// 16 and loads; with an empty grid 0 + 0 >= 0 also holds.
	        	if( !MainTerpopulerFragment.this.activity.loadingTerpopuler && firstVisibleItem + visibleItemCount >= totalItemCount ){
	        		// Set before the call so further scroll events during the load don't request
	        		// again; this code never clears it.
	        		MainTerpopulerFragment.this.activity.loadingTerpopuler = true;
	        		MainTerpopulerFragment.this.activity.loadMoreDataTerpopuler();
	        		MainTerpopulerFragment.this.activity.swipeViewTerpopuler.setRefreshing(true);
	        	}	        			 
	        }
	    });
		
		return rootView;
	}

	public class TerpopulerListAdapter extends BaseAdapter {
		private List<TTSModel> dataTTS = new ArrayList<TTSModel>();
		private Context mContext;

		public TerpopulerListAdapter(List<TTSModel> data, Context c) {
			mContext = c;
			this.dataTTS = data;
		}

		public int getCount() {
			return this.dataTTS.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View listTemp = convertView;
			// A recycled row is reused as it is, so every field and tag below is set again for the
			// new position.
			if (listTemp == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				listTemp = inflater.inflate(R.layout.list_terpopuler, null);
			}
			
			// The row listener reads this ID back from the clicked view.
			listTemp.setTag( this.dataTTS.get(position).getID() );
		
			TextView title = (TextView)listTemp.findViewById(R.id.title);
			title.setText( MainActivity.formatTitle(dataTTS.get(position).getDate_of_publish()));
			TextView no = (TextView)listTemp.findViewById(R.id.no);
			// Concatenating with "" turns the value into a String; a null prints as "null".
			no.setText(dataTTS.get(position).getPromo_desc() + "");
			TextView download= (TextView)listTemp.findViewById(R.id.download);
			download.setText(dataTTS.get(position).getDownload_count());
			TextView mudah = (TextView)listTemp.findViewById(R.id.mudah);
			mudah.setText(dataTTS.get(position).getRating_count1mudah());
			TextView sedang = (TextView)listTemp.findViewById(R.id.sedang);
			sedang.setText(dataTTS.get(position).getRating_count2biasa());
			TextView sulit = (TextView)listTemp.findViewById(R.id.sulit);
			sulit.setText(dataTTS.get(position).getRating_count3sulit());
			
			ImageView thumbnail = (ImageView) listTemp.findViewById(R.id.imageView1);
			// The icon listener reads the ID from here, since it receives the thumbnail, not the
			// row.
			thumbnail.setTag( this.dataTTS.get(position).getID() );
			
			boolean found = false;
			int size = activity.listTTSTerunduh.size();
			String IDTTS = this.dataTTS.get(position).getID();
			
			if(IDTTS!=null){
				
				// Case-insensitive linear search over the downloaded list; a match anywhere sets
				// found, and a null ID skips the search.
				for(int i=0 ; i<size ; i++){
					if( activity.listTTSTerunduh.get(i).getID().equalsIgnoreCase( IDTTS ) ){
						found = true;
					}
				}
			}
		
			int imgPlay,imgDownload;
			
			// Puzzles whose id_tts is "TTS GIFT", in any case, use the competition icon set.
			if(dataTTS.get(position).getId_tts().equalsIgnoreCase("TTS GIFT")){
				imgPlay = R.drawable.ico_board_play_kompetisi;
				imgDownload = R.drawable.ico_board_download_kompetisi;
			}else{
				imgPlay = R.drawable.ico_board_play;
				imgDownload = R.drawable.ico_board_download;
			}
			
			if(found){					
				thumbnail.setImageResource(imgPlay);
			}else{
				// Only the download icon is given a listener here.
				thumbnail.setImageResource(imgDownload);
				
				// Kept so the listener can pass an already-downloaded tap on to the row.
				final View row = listTemp;
				thumbnail.setOnClickListener(new View.OnClickListener(){
					public void onClick(final View v) {
						
						// Searched again at tap time because listTTSTerunduh may have changed
						// since the row was drawn, for example through another row's download.
						boolean found = false;
						String IDTTS = (String) v.getTag();							
						int size = activity.listTTSTerunduh.size();			
								
						if(IDTTS!=null){			
							for(int i=0 ; i<size ; i++){
								if( activity.listTTSTerunduh.get(i).getID().equalsIgnoreCase( IDTTS ) ){
									found = true;
								}
							}
						}
						
						if(!found){
						// Local-table fallback: a puzzle saved earlier but hidden is made visible
						// again instead of being fetched.
						TTSDBModel data = new Select()
						.from(TTSDBModel.class)
						.where("ttsid = ?", IDTTS)
						.executeSingle();
						
							if(data!=null){
								found = true;
								data.setVisible(true);
								data.save();
							
								// Reloads every visible row so listTTSTerunduh mirrors the table
								// rather than the old in-memory copies.
								List<TTSDBModel> downloaded = new Select()
								.from(TTSDBModel.class)
								.where("visible = ?", true)
								.execute();
								
								if(downloaded!=null){
									AppUtility.logD("terunduh", "test DB: " + downloaded.size());
									int rowCount = downloaded.size();
									activity.listTTSTerunduh.clear();
									for(int i=0; i<rowCount; i++){			
										activity.listTTSTerunduh.add( downloaded.get(i).getDetail() );
									}
								}
								
								// Re-attach the downloaded tab so it shows the updated list
								activity.mSectionsPagerAdapter.terunduhFragment.setData(activity.listTTSTerunduh);
								// Plain commit() is used because this runs directly inside the
								// tap; the network callbacks below use commitAllowingStateLoss
								// instead.
								FragmentTransaction ft = MainTerpopulerFragment.this.activity.getSupportFragmentManager().beginTransaction();
								ft.detach(activity.mSectionsPagerAdapter.terunduhFragment);
								ft.attach(activity.mSectionsPagerAdapter.terunduhFragment);
								ft.commit();
								
								// v is the thumbnail itself; View.findViewById checks the view's
								// own id first, so this returns v.
								ImageView thumbnail = (ImageView)v.findViewById(R.id.imageView1);
								
								if(data.getDetail().getId_tts().equalsIgnoreCase("TTS GIFT")){
									thumbnail.setImageResource(R.drawable.ico_board_play_kompetisi);
								}else{
									thumbnail.setImageResource(R.drawable.ico_board_play);						
								}
						    }
						}else{
							// Downloaded already: the tap goes on to the row, which opens the game.
							row.performClick();
						}
						
						// Reached only when neither the list nor the table had the ID; unlike the
						// row path, this one downloads without opening the game.
						if(!found){
							GetDetailTTS getDetailTTS = new GetDetailTTS(activity){
								@Override
								public void onFinishAjax(boolean isSucces,final TTSModel listData) {
									// The main spinner is hidden on failure as well as on success.
									activity.progressBar_main.setVisibility(View.GONE);
									
									if(isSucces){
										// Each question is saved first, then the puzzle, then a
										// TTSDBModel row linking its ID to that puzzle.
										int size = listData.getQuestions().size();
										for(int i=0 ; i <size ; i++){
											listData.getQuestions().get(i).save();
										}
										listData.save();
										
										// This entry is not given setVisible(true), unlike the row
										// path, so whether the visible-rows query below includes
										// it rests on the model's default for that column.
										TTSDBModel entry = new TTSDBModel();
										entry.setID( listData.getID() );
										entry.setDetail(listData);
										entry.save();
										
										
										List<TTSDBModel> downloaded = new Select()
										.from(TTSDBModel.class)
										.where("visible = ?", true)
										.execute();
										
										if(downloaded!=null){
											AppUtility.logD("terunduh", "test DB: " + downloaded.size());
											int rowCount = downloaded.size();
											activity.listTTSTerunduh.clear();
											for(int i=0; i<rowCount; i++){			
												activity.listTTSTerunduh.add( downloaded.get(i).getDetail() );
											}
										}
										
										activity.mSectionsPagerAdapter.terunduhFragment.setData(activity.listTTSTerunduh);
										// Only while the downloaded tab is added (not once the screen has closed).
										if (activity.mSectionsPagerAdapter.terunduhFragment.isAdded()) {
											FragmentTransaction ft = MainTerpopulerFragment.this.activity.getSupportFragmentManager().beginTransaction();
											ft.detach(activity.mSectionsPagerAdapter.terunduhFragment);
											ft.attach(activity.mSectionsPagerAdapter.terunduhFragment);							
											ft.commitAllowingStateLoss();
										}
										
										ImageView thumbnail = (ImageView)v.findViewById(R.id.imageView1);
										
										if(listData.getId_tts().equalsIgnoreCase("TTS GIFT")){
											thumbnail.setImageResource(R.drawable.ico_board_play_kompetisi);
										}else{
											thumbnail.setImageResource(R.drawable.ico_board_play);						
										}
										
										// Reports the download for this ID; the result is ignored.
										PostDownload postDownload = new PostDownload(activity){
											@Override
											public void onFinishAjax(boolean isSucces) {}
										};
										
										postDownload.getData(listData.getID());
										postDownload.executeAjax();										
									}
									
								}
							};
							
							// With a null tag no request is sent and the spinner stays hidden.
							if(IDTTS!=null){
								getDetailTTS.getData(IDTTS);
								getDetailTTS.executeAjax();	
								activity.progressBar_main.setVisibility(View.VISIBLE);		
							}
						}
						
					}
				});					
			}		
			
			listTemp.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					
					boolean found = false;
					int size = activity.listTTSTerunduh.size();
					// The ID that getView stored on the row.
					String IDTTS = (String) v.getTag();
					
					AppUtility.logD("onClick", "ID TTS on Click = " + IDTTS);
					if(IDTTS!=null){			
						for(int i=0 ; i<size ; i++){
							if( activity.listTTSTerunduh.get(i).getID().equalsIgnoreCase( IDTTS ) ){
								found = true;
							}
						}
					}
					
					if(!found){
					// Same local-table fallback as the icon path.
					TTSDBModel data = new Select()
					.from(TTSDBModel.class)
					.where("ttsid = ?", IDTTS)
					.executeSingle();
					
					
						if(data!=null){
							// Setting found routes this tap to the play branch below, so a hidden
							// puzzle is reshown and then opened in the same tap.
							found = true;
							data.setVisible(true);
							data.save();
							// Appends this one detail instead of reloading the table as the icon
							// path does.
							activity.listTTSTerunduh.add(data.getDetail());
							activity.mSectionsPagerAdapter.terunduhFragment.setData(activity.listTTSTerunduh);
							FragmentTransaction ft = MainTerpopulerFragment.this.activity.getSupportFragmentManager().beginTransaction();
							ft.detach(activity.mSectionsPagerAdapter.terunduhFragment);
							ft.attach(activity.mSectionsPagerAdapter.terunduhFragment);
							ft.commit();
							
							// Called on the row, so this finds the thumbnail child.
							ImageView thumbnail = (ImageView)v.findViewById(R.id.imageView1);
							
							if(data.getDetail().getId_tts().equalsIgnoreCase("TTS GIFT")){
								thumbnail.setImageResource(R.drawable.ico_board_play_kompetisi);
							}else{
								thumbnail.setImageResource(R.drawable.ico_board_play);						
							}
					    }
					}
					
					if(!found){
						GetDetailTTS getDetailTTS = new GetDetailTTS(activity){
							@Override
							public void onFinishAjax(boolean isSucces,final TTSModel listData) {
								activity.progressBar_main.setVisibility(View.GONE);
								
								if(isSucces){
									int size = listData.getQuestions().size();
									for(int i=0 ; i <size ; i++){
										listData.getQuestions().get(i).save();
									}
									listData.save();
									
									TTSDBModel entry = new TTSDBModel();
									entry.setID( listData.getID() );
									entry.setDetail(listData);
									// Marked visible so the reload below includes it in
									// listTTSTerunduh.
									entry.setVisible(true);
									entry.save();
									
									
									List<TTSDBModel> downloaded = new Select()
									.from(TTSDBModel.class)
									.where("visible = ?", true)
									.execute();
									
									if(downloaded!=null){
										int rowCount = downloaded.size();
										activity.listTTSTerunduh.clear();
										for(int i=0; i<rowCount; i++){			
											activity.listTTSTerunduh.add( downloaded.get(i).getDetail() );
										}
									}
									
									activity.mSectionsPagerAdapter.terunduhFragment.setData(activity.listTTSTerunduh);
									// Only while the downloaded tab is added (not once the screen has closed).
									if (activity.mSectionsPagerAdapter.terunduhFragment.isAdded()) {
										FragmentTransaction ft = MainTerpopulerFragment.this.activity.getSupportFragmentManager().beginTransaction();
										ft.detach(activity.mSectionsPagerAdapter.terunduhFragment);
										ft.attach(activity.mSectionsPagerAdapter.terunduhFragment);							
										ft.commitAllowingStateLoss();
									}
									
									ImageView thumbnail = (ImageView)v.findViewById(R.id.imageView1);
									
									if(listData.getId_tts().equalsIgnoreCase("TTS GIFT")){
										thumbnail.setImageResource(R.drawable.ico_board_play_kompetisi);
									}else{
										thumbnail.setImageResource(R.drawable.ico_board_play);						
									}
									
									PostDownload postDownload = new PostDownload(activity){
										@Override
										public void onFinishAjax(boolean isSucces) {}
									};
									
									postDownload.getData(listData.getID());
									postDownload.executeAjax();
									
									// The new entry becomes the current puzzle before GameActivity
									// starts and reads it.
									GameManager.getInstance(activity.getApplicationContext()).setCurrTTS(entry);
									
									Intent gamepage = new Intent(activity, GameActivity.class);
									// Not once the screen has closed: the fragment has no activity then.
									if (getActivity() != null)
										startActivity(gamepage);
								}
								
							}
						};
						
						if(IDTTS!=null){
							getDetailTTS.getData(IDTTS);
							getDetailTTS.executeAjax();	
							activity.progressBar_main.setVisibility(View.VISIBLE);		
						}
					}else{
						// Play branch: the visible entry and its questions (matched by ttsdata)
						// are read separately, and the questions are set on the detail before it
						// becomes current.
						TTSDBModel savedTTS = new Select()
						.from(TTSDBModel.class)
						.where("ttsid = ?", IDTTS)
						.and("visible = ?", true)
						.executeSingle();
						
						List<Question> questions = new Select()
						.from(Question.class)
						.where("ttsdata = ?", IDTTS)
						.execute();
						if (questions != null && savedTTS != null) {
							savedTTS.getDetail().setQuestions(questions);
						}
						
						// With no visible row, setCurrTTS is skipped and GameActivity still
						// starts.
						if(savedTTS != null ){
							GameManager.getInstance(activity.getApplicationContext()).setCurrTTS(savedTTS);
						}else{
							AppUtility.logD("play", "data entry not found");
						}
						
						Intent gamepage = new Intent(activity, GameActivity.class);
						startActivity(gamepage);
						
						// Clears a spinner that an earlier fetch may have left showing.
						activity.progressBar_main.setVisibility(View.GONE);
					}
				}
			});

			return listTemp;
		}
	}

}
