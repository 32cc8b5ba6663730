/*
 * Shows the archive of puzzles as a grid, marks each cell as downloaded or not, and downloads or
 * opens a puzzle when its cell or thumbnail is tapped. The list comes in through setData and is
 * wrapped by the adapter built in onCreateView. The host MainActivity owns the shared state: the
 * downloaded list listTTSTerunduh, the paging flag, the progress bars, the swipe layout and the
 * downloaded tab's fragment. Scrolling to the end asks the activity for more rows. A tap looks the
 * ID up first in the in-memory downloaded list, then in the local database, and only then fetches
 * it from the server, saves it, rebuilds the downloaded list and refreshes that tab.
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

/**
 * Must be hosted by a MainActivity, because onCreateView casts its host and every click path reads
 * and writes that activity's fields.
 */
public class MainArsipFragment extends Fragment {
	public MainArsipFragment() {	  
	}
	
	MainActivity activity;
	
	/**
	 * setData replaces this reference, so it reaches the adapter built by the next onCreateView;
	 * an adapter that already exists keeps the list it was given.
	 */
	public List<TTSModel> dataTTS = new ArrayList<TTSModel>();
	
	public void setData(List<TTSModel> dataTTS) {
		this.dataTTS = dataTTS;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_arsip, container,
				false);
		
		// The cast throws ClassCastException under any other activity; the reference is kept for
		// all the listeners created below.
		activity = (MainActivity) getActivity();
		
		// The layout is stored on the activity so that the activity's paging code and the scroll
		// listener below can drive the same spinner.
		activity.swipeViewArsip = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        activity.swipeViewArsip.setColorSchemeColors(Color.rgb(123, 152, 38), Color.rgb(152, 186, 50), Color.rgb(213, 248, 110), android.graphics.Color.WHITE);
        activity.swipeViewArsip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// Pull-to-refresh reloads nothing here; the gesture only dismisses the spinner,
            	// which otherwise marks that more archive rows are loading.
            	activity.swipeViewArsip.setRefreshing(false);
            }
        });
            
		
		ProgressBar progressBar_arsip = (ProgressBar) rootView.findViewById(R.id.progressBar_arsip);
    	// Visibility is read once from the activity's flag, at the time this view is built.
    	progressBar_arsip.setVisibility((activity.progressBar_arsip_show?View.VISIBLE:View.GONE));
		
		GridView listContainer = (GridView) rootView.findViewById(R.id.section_list);
		
		// The adapter wraps the fragment's current list and the application context, which it uses
		// only to get a layout inflater.
		ArsipListAdapter adapter = new ArsipListAdapter(dataTTS, activity.getApplicationContext());
		
		listContainer.setAdapter(adapter);
		
		listContainer.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // loadingArsip stops repeat requests, because onScroll fires many times during one
                // fling; after the first call that reaches the end, no further load starts until
                // the flag is cleared.
                if (!activity.loadingArsip) {
                    // End-of-grid test: with 12 rows, the first visible at 6 and 6 visible, 6 + 6
                    // >= 12 starts a load; an empty grid also passes, since 0 + 0 >= 0.
                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    	activity.loadingArsip = true;
                    	activity.loadMoreDataArsip();
                    	// The swipe layout's spinner doubles as the indicator for this paging
                    	// load.
                    	activity.swipeViewArsip.setRefreshing(true);
                    }
                }
            }
        });
		
		return rootView;
	}
	
	/**
	 * Binds each TTSModel to a list_arsip cell and attaches the download and play handlers,
	 * keeping no per-row state apart from view tags.
	 */
	public class ArsipListAdapter extends BaseAdapter {
        private List<TTSModel> dataTTS = new ArrayList<TTSModel>();
		private Context mContext;

        public ArsipListAdapter(List<TTSModel> data, Context c) {
        	mContext = c;
            dataTTS = data;
        }

        public int getCount() {
            return dataTTS.size();
        }

        /**
         * getItem and getItemId carry no data; rows are identified by the ID string set as a view
         * tag instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View listTemp = convertView;
            // Recycled cells skip inflation, so each view below has to be set again for the new
            // position; inflating with a null parent ignores the layout root's parameters.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                listTemp = inflater.inflate(R.layout.list_arsip, null);
            }
            
            // The row's click handler reads this tag at tap time, because the listener is bound to
            // the view and not to a position.
            listTemp.setTag(dataTTS.get(position).getID());
            
            TextView title = (TextView) listTemp.findViewById(R.id.title);
            title.setText(MainActivity.formatTitle(dataTTS.get(position).getDate_of_publish()));
            
            
            TextView download = (TextView) listTemp.findViewById(R.id.download);
            download.setText(dataTTS.get(position).getDownload_count() + " Pengunduh");
            
            ImageView thumbnail = (ImageView) listTemp.findViewById(R.id.imageView1);
            // The thumbnail carries the same ID so its own handler can read it from v.getTag()
            // after the cell is reused.
            thumbnail.setTag(dataTTS.get(position).getID());
            
            //check already download or not and change the icon
        	boolean found = false;
    		// A linear, case-insensitive scan of the activity's downloaded list; it does not stop
    		// at the first match, and a null ID counts as not downloaded.
    		int size = activity.listTTSTerunduh.size();

    		String IDTTS = dataTTS.get(position).getID();
    		if (IDTTS != null) {
        		for (int i = 0; i < size; i++) {
        			if (activity.listTTSTerunduh.get(i).getID().equalsIgnoreCase(IDTTS)) {
        				found = true;
        			}
        		}
    		}
    		
    		int imgPlay = R.drawable.ico_board_play;
        	int imgDownload = R.drawable.ico_board_download;
        	// Entries whose id_tts equals "TTS GIFT", in any case, get the competition variants of
        	// both icons.
        	if (dataTTS.get(position).getId_tts().equalsIgnoreCase("TTS GIFT")) {
        		imgPlay = R.drawable.ico_board_play_kompetisi;
        		imgDownload = R.drawable.ico_board_download_kompetisi;
        	}
    		
        	if (found) {
        		thumbnail.setImageResource(imgPlay);
        	} else {
        		thumbnail.setImageResource(imgDownload);
        		// A download listener is set only in the not-found branch and never cleared, so a
        		// recycled row that now shows a downloaded puzzle can keep a listener from its
        		// earlier position; that listener re-checks by tag, and hands the tap of a
        		// downloaded puzzle on to the row, which opens the game.
        		final View row = listTemp;
        		thumbnail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

                        // The ID is taken from the tag when tapped, so it matches whatever row the
                        // thumbnail shows now.
                        String IDTTS = (String) v.getTag();
                		boolean found = false;
                		int size = activity.listTTSTerunduh.size();

                		if (IDTTS != null) {
                    		for (int i = 0; i < size; i++) {
                    			if (activity.listTTSTerunduh.get(i).getID().equalsIgnoreCase(IDTTS)) {
                    				found = true;
                    			}
                    		}
                		}
                		
        				
        				//check from db        				
        				if (!found) {
        					// A stored row with this ID means the puzzle is already on the device
        					// though absent from the in-memory list; marking it visible brings it
        					// back without a network request.
        					TTSDBModel data = new Select().from(TTSDBModel.class).where("ttsid = ?", IDTTS).executeSingle();
            				if (data != null) {
            					found = true;
            					data.setVisible(true);
            					data.save();
            					
            					// The downloaded list is rebuilt from every visible row rather
            					// than appended to, so its contents mirror the database.
            					List<TTSDBModel> downloaded = new Select().from(TTSDBModel.class)
            							.where("visible = ?", true).execute();
            					if (downloaded != null) {
            						int rowCount = downloaded.size();
            						activity.listTTSTerunduh.clear();
					        		 for (int i = 0; i < rowCount; i++) {
					        			 activity.listTTSTerunduh.add(downloaded.get(i).getDetail());
					        		 }
            					}
					        		 
					        activity.mSectionsPagerAdapter.terunduhFragment.setData(activity.listTTSTerunduh);
		        		 	FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		        			// Detaching and reattaching the downloaded tab's fragment makes it
		        			// rebuild its view from the list just passed in.
		        			ft.detach(activity.mSectionsPagerAdapter.terunduhFragment);
		        			ft.attach(activity.mSectionsPagerAdapter.terunduhFragment);
		        			ft.commit();
		        			// Calling findViewById on the thumbnail returns the thumbnail itself,
		        			// since a view matches its own ID first; its icon switches to play.
		        			ImageView thumbnail = (ImageView) v.findViewById(R.id.imageView1);
		        			if (data.getDetail().getId_tts().equalsIgnoreCase("TTS GIFT")) {
		        				thumbnail.setImageResource(R.drawable.ico_board_play_kompetisi);
		        			} else {
		        				thumbnail.setImageResource(R.drawable.ico_board_play);
		        			}
            				}
        				} else {
        					// Downloaded already: the tap goes on to the row, which opens the game.
        					row.performClick();
        				}
        				
        				//if still not found
        				if (!found) {
        					// The puzzle is not on the device, so the full puzzle is fetched; the
        					// callback runs when the request ends, which can be after this screen
        					// is gone.
        					GetDetailTTS getDetailTTS = new GetDetailTTS(activity) {
		                		@Override
		                		public void onFinishAjax(boolean isSucces, TTSModel listData) {
		                			// The progress bar is hidden whether the request succeeded or
		                			// failed.
		                			activity.progressBar_main.setVisibility(View.GONE);
		        		            if (isSucces) {
		        		                int length = listData.getQuestions().size();
		        		                for (int i = 0; i < length; i++) {
		        		                	// Each question is saved before the parent model, and
		        		                	// then a TTSDBModel row links the ID to the saved
		        		                	// detail.
		        		                	listData.getQuestions().get(i).save();
		        		                }
		        		                listData.save();
		        		                
		        		                TTSDBModel entry = new TTSDBModel();
                                        entry.setID(listData.getID());
                                        entry.setDetail(listData);
                                        entry.save();


		        		                List<TTSDBModel> downloaded = new Select().from(TTSDBModel.class)
          					        			.where("visible = ?", true).execute();
          					        	if (downloaded != null) {
          					        		int size = downloaded.size();
          					        		activity.listTTSTerunduh.clear();
          					        		 for (int i = 0; i < size; i++) {
          					        			 activity.listTTSTerunduh.add(downloaded.get(i).getDetail());
          					        		 }
          					        	}
          					        		 
          					        activity.mSectionsPagerAdapter.terunduhFragment.setData(activity.listTTSTerunduh);
          			        		 	// Only while the downloaded tab is added (not once the screen has closed).
          			        		 	if (activity.mSectionsPagerAdapter.terunduhFragment.isAdded()) {
          			        		 	// commitAllowingStateLoss is used because the reply can
          			        		 	// arrive after the activity has saved its state, when
          			        		 	// commit would throw IllegalStateException.
          			        		 	FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
          			        				ft.detach(activity.mSectionsPagerAdapter.terunduhFragment);
          			        				ft.attach(activity.mSectionsPagerAdapter.terunduhFragment);
          			        				ft.commitAllowingStateLoss();
          			        		 	}
          			        			ImageView thumbnail = (ImageView) v.findViewById(R.id.imageView1);
          			        			if (listData.getId_tts().equalsIgnoreCase("TTS GIFT")) {
          			        				thumbnail.setImageResource(R.drawable.ico_board_play_kompetisi);
          			        			} else {
          			        				thumbnail.setImageResource(R.drawable.ico_board_play);
          			        			}
		        		                
		        		                // notify server that its downloaded
		        		                PostDownload postDownload = new PostDownload(activity) {
		        	        		        @Override
		        	        		        public void onFinishAjax(boolean isSucces) {
		        	        		        }

		        	        		    };
		        	        		    // The server is told of the download by ID; the empty
		        	        		    // callback ignores the outcome.
		        	        		    postDownload.getData(listData.getID());
		        	        		    postDownload.executeAjax();
		        		            }
		                		}

		                	};
		                	
		                	// The request is sent only when there is an ID; the progress bar is
		                	// shown once the request is queued and hidden in onFinishAjax.
		                	if (IDTTS != null) {
		                		getDetailTTS.getData(IDTTS);
			        			getDetailTTS.executeAjax();
			        			activity.progressBar_main.setVisibility(View.VISIBLE);
		                	}
        				}
					}
				});
        	}
        	
            
            // Tapping the cell follows the same lookup order as the thumbnail handler, but opens a
            // puzzle in GameActivity when one is found, or after a fresh download has been saved.
            listTemp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					

					int size = activity.listTTSTerunduh.size();
					String IDTTS = (String) v.getTag();
					
					
					//check from list

					boolean found = false;
					
					if (IDTTS != null) {
			    		for (int i = 0; i < size; i++) {
			    			if (activity.listTTSTerunduh.get(i).getID().equalsIgnoreCase(IDTTS)) {
			    				found = true;
			    			}
			    		}
					}
					
					//check from db
					
					if (!found) {
						TTSDBModel data = new Select().from(TTSDBModel.class).where("ttsid = ?", IDTTS).executeSingle();
	    				if (data != null) {
	    					found = true;
	    					data.setVisible(true);
	    					data.save();
	    					// Here the stored detail is appended to the in-memory list, not
	    					// rebuilt from the database, and found being true sends this tap to
	    					// the play branch below.
	    					activity.listTTSTerunduh.add(data.getDetail());
	    					activity.mSectionsPagerAdapter.terunduhFragment.setData(activity.listTTSTerunduh);
	        		 	FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
	        			ft.detach(activity.mSectionsPagerAdapter.terunduhFragment);
	        			ft.attach(activity.mSectionsPagerAdapter.terunduhFragment);
	        			ft.commit();
	        			ImageView thumbnail = (ImageView) v.findViewById(R.id.imageView1);
	        			if (data.getDetail().getId_tts().equalsIgnoreCase("TTS GIFT")) {
	        				thumbnail.setImageResource(R.drawable.ico_board_play_kompetisi);
	        			} else {
	        				thumbnail.setImageResource(R.drawable.ico_board_play);
	        			}
	    				}
					}
					
					if (!found) {
						GetDetailTTS getDetailTTS = new GetDetailTTS(activity) {
			                @Override
			                public void onFinishAjax(boolean isSucces, TTSModel listData) {
			                	activity.progressBar_main.setVisibility(View.GONE);
				                if (isSucces) {
				                    int length = listData.getQuestions().size();
				                    for (int i = 0; i < length; i++) {
				                    	listData.getQuestions().get(i).save();
				                    }
				                    listData.save();
				                    
				                    
				                    TTSDBModel entry = new TTSDBModel();
                                    entry.setID(listData.getID());
                                    entry.setDetail(listData);
                                    // visible is set so that the query just below includes the new
                                    // entry in the rebuilt list.
                                    entry.setVisible(true);
                                    entry.save();
                                    
                                    
                                    List<TTSDBModel> downloaded = new Select().from(TTSDBModel.class)
      					        			.where("visible = ?", true).execute();
      					        	if (downloaded != null) {
      					        		int size = downloaded.size();
      					        		activity.listTTSTerunduh.clear();
      					        		 for (int i = 0; i < size; i++) {
      					        			 activity.listTTSTerunduh.add(downloaded.get(i).getDetail());
      					        		 }
      					        	}
      					        		 
      					        activity.mSectionsPagerAdapter.terunduhFragment.setData(activity.listTTSTerunduh);
      			        		 	// Only while the downloaded tab is added (not once the screen has closed).
      			        		 	if (activity.mSectionsPagerAdapter.terunduhFragment.isAdded()) {
      			        		 	FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
      			        				ft.detach(activity.mSectionsPagerAdapter.terunduhFragment);
      			        				ft.attach(activity.mSectionsPagerAdapter.terunduhFragment);
      			        				ft.commitAllowingStateLoss();
      			        		 	}
      			        			ImageView thumbnail = (ImageView) v.findViewById(R.id.imageView1);
      			        			if (listData.getId_tts().equalsIgnoreCase("TTS GIFT")) {
      			        				thumbnail.setImageResource(R.drawable.ico_board_play_kompetisi);
      			        			} else {
      			        				thumbnail.setImageResource(R.drawable.ico_board_play);
      			        			}
				                    
				                    // notify server that its downloaded
				                    PostDownload postDownload = new PostDownload(activity) {
		        		                @Override
		        		                public void onFinishAjax(boolean isSucces) {
		        		                }

		        		            };
		        		            postDownload.getData(listData.getID());
		        		            postDownload.executeAjax();
		        		            
		        		            
		        		            
		        		            //direct play

            	                    GameManager gameManager = GameManager.getInstance(activity.getApplicationContext());
            	    		        // The new entry becomes GameManager's current puzzle before
            	    		        // GameActivity is started.
            	    		        gameManager.setCurrTTS(entry);

            	    		        Intent gamepage = new Intent(activity, GameActivity.class);
            	    		        // Not once the screen has closed: the fragment has no activity then.
            	    		        if (getActivity() != null)
            	    		        	startActivity(gamepage);
				                }
			                }

			            };
			            
			            if (IDTTS != null) {
			            	getDetailTTS.getData(IDTTS);
			            	getDetailTTS.executeAjax();
			            	activity.progressBar_main.setVisibility(View.VISIBLE);
			            }
					} else {
						// Play path: the saved entry must also be visible, and its questions are
						// reloaded by ttsdata and attached to its detail before it becomes the
						// current puzzle.
						TTSDBModel savedTTS = new Select().from(TTSDBModel.class)
        			        			.where("ttsid = ?", IDTTS).and("visible = ?", true).executeSingle();
        			        	List<Question> questions = new Select().from(Question.class)
        			        			.where("ttsdata = ?", IDTTS).execute();
        			        	if (questions != null && savedTTS != null) {
        			        		savedTTS.getDetail().setQuestions(questions);
        			        	}
        			        	if (savedTTS != null) {
        			        		GameManager gameManager = GameManager.getInstance(activity.getApplicationContext());
                		        	gameManager.setCurrTTS(savedTTS);
        			        	} else {
        			        		// With no visible entry, GameManager keeps its previous
        			        		// puzzle, and GameActivity still starts below.
        			        		AppUtility.logD("play", "data entry not found");
        			        	}

        			        	Intent gamepage = new Intent(activity, GameActivity.class);
        			        	startActivity(gamepage);
        			        	activity.progressBar_main.setVisibility(View.GONE);
					}
				}
			});

            // The same cell is returned whether it was inflated or recycled, with its tags, texts,
            // icon and row listener set for this position.
            return listTemp;
        }
    }
    
	
}
