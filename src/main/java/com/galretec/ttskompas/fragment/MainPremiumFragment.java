/*
 * Shows premium crossword puzzles (TTSModel) in a grid, using the list handed in through setData
 * and fields shared with the host MainActivity. The fragment writes its swipe layout and voucher
 * field into MainActivity, asks the activity for more rows when the grid reaches its end, and
 * passes voucher submits to it. Each cell marks its puzzle as play or download by looking up its
 * ID in activity.listTTSTerunduh. A tap either shows a stored hidden TTSDBModel row again or
 * fetches the puzzle with GetDetailTTS and saves it, then rebuilds the downloaded list and
 * refreshes its fragment. A row tap on a downloaded puzzle makes it the current GameManager puzzle
 * and opens GameActivity.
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
import android.widget.Button;
import android.widget.EditText;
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

public class MainPremiumFragment extends Fragment{
	/**
	 * Set in onCreateView; every listener below reads and writes MainActivity state through it.
	 */
	MainActivity activity;
	/**
	 * The adapter built in onCreateView keeps the reference held at that moment, so a later
	 * setData takes effect only when the view is created again.
	 */
	public List<TTSModel> dataTTS = new ArrayList<TTSModel>();
	
	public void setData(List<TTSModel> data) {
		dataTTS = data;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_premium,
				container, false);
		// The host must be a MainActivity, otherwise this cast throws ClassCastException.
		activity=(MainActivity)getActivity();
		// Kept on the activity so the activity can start and stop this spinner when its premium
		// loading finishes.
		activity.swipeViewPremium=(SwipeRefreshLayout)rootView.findViewById(R.id.swipe);
		activity.swipeViewPremium.setColorSchemeColors(Color.rgb(123, 152, 38),Color.rgb(152, 186, 50),Color.rgb(213, 248, 110),Color.rgb(255, 255, 255));

		activity.swipeViewPremium.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull only clears the spinner; it does not reload anything.
				activity.swipeViewPremium.setRefreshing(false);
			}
		});
		
		ProgressBar progressBar_premium = (ProgressBar) rootView.findViewById(R.id.progressBar_terpopuler);
		// Read once when the view is created; changing progressBar_premium_show later does not
		// affect this bar until the view is built again.
		progressBar_premium.setVisibility(activity.progressBar_premium_show ? View.VISIBLE :View.GONE);
		
		GridView listContainer = (GridView) rootView.findViewById(R.id.section_list);
		PremiumListAdapter adapter = new PremiumListAdapter(dataTTS,
				container.getContext());
		listContainer.setAdapter(adapter);
		listContainer.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// onScroll fires many times per gesture; loadingPremium keeps it to one
				// loadMoreDataTTSPremium call until the flag is cleared again.
				if(activity.loadingPremium){}else{
				// End test: with firstVisibleItem 6, visibleItemCount 6 and totalItemCount 12, 6 +
				// 6 >= 12 starts a load. An empty grid gives 0 + 0 >= 0, which also starts a load.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					activity.loadingPremium = true;
					activity.loadMoreDataTTSPremium();
					activity.swipeViewPremium.setRefreshing(true);
				}
				}
			}
		});
		
		// Stored on the activity because submitVoucher reads the code from it.
		activity.textKode=(EditText)rootView.findViewById(R.id.voucher_kode);
		Button submit=(Button)rootView.findViewById(R.id.voucher_kirim);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				activity.submitVoucher();
				
			}
		});
		
		return rootView;
	}
	
	
	/**
	 * Binds each TTSModel in the list to a cell and attaches the download and play handlers.
	 */
	public class PremiumListAdapter extends BaseAdapter {
		private Context mContext;
		private List<TTSModel> dataTTS = new ArrayList<TTSModel>();

		// Gets the context so it can be used later
		public PremiumListAdapter(List<TTSModel> data, Context c) {
			mContext = c;
			dataTTS = data;
		}

		// Total number of things contained within the adapter
		public int getCount() {
			return dataTTS.size();
		}

		// Require for structure, not really used in my code.
		public Object getItem(int position) {
			return null;
		}

		// Require for structure, not really used in my code. Can
		// be used to get the id of an item in the adapter for
		// manual control.
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Fills one cell, which is either a recycled convertView or a newly inflated
		 * list_terpopuler layout.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View listTemp = convertView;
			if (listTemp == null) {

				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				listTemp = inflater.inflate(R.layout.list_terpopuler, null);

			}
			// The puzzle ID in the row tag is what the row click handler reads back.
			listTemp.setTag(dataTTS.get(position).getID());
			TextView title = (TextView) listTemp.findViewById(R.id.title);
			title.setText(dataTTS.get(position).getJudul());
			TextView no = (TextView) listTemp.findViewById(R.id.no);
			// Concatenating with "" turns the value into a String, so a null promo text shows as
			// "null".
			no.setText(""+dataTTS.get(position).getPromo_desc());
			TextView download = (TextView) listTemp.findViewById(R.id.download);
			download.setText(dataTTS.get(position).getDownload_count());
			TextView mudah = (TextView) listTemp.findViewById(R.id.mudah);
			mudah.setText(dataTTS.get(position).getRating_count1mudah());
			TextView sedang = (TextView) listTemp.findViewById(R.id.sedang);
			sedang.setText(dataTTS.get(position).getRating_count2biasa());
			TextView sulit = (TextView) listTemp.findViewById(R.id.sulit);
			sulit.setText(dataTTS.get(position).getRating_count3sulit());

			final ImageView thumbnail = (ImageView) listTemp
					.findViewById(R.id.imageView1);
			// The thumbnail has its own copy of the ID because its click handler receives the
			// thumbnail, not the row.
			thumbnail.setTag(dataTTS.get(position).getID());
			int size = activity.listTTSTerunduh.size();
			boolean found = false;
			String IDTTS =dataTTS.get(position).getID();
			// Case-insensitive linear scan of the downloaded list; a null ID skips the scan and
			// the cell shows the download icon.
			if (IDTTS != null) {
				for (int h = 0; h < size; h++) {
					if (activity.listTTSTerunduh.get(h).getID()
							.equalsIgnoreCase(IDTTS)) {
						found = true;
					}
				}
			}
			if (found) {
				thumbnail.setImageResource(R.drawable.ico_board_play_premium);
			} else {
				thumbnail.setImageResource(R.drawable.ico_board_download_premium);
				// Captured so a tap on the thumbnail of a puzzle that is already downloaded can be
				// passed on to the row handler.
				final View row = listTemp;
				thumbnail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						// v is the thumbnail, so this is the ID stored at bind time. The lookup is
						// repeated because the downloaded list can change between binding and the
						// tap.
						String IDTTS = (String) v.getTag();
						int size = activity.listTTSTerunduh.size();
						boolean found = false;
						if (IDTTS != null) {
							for (int h = 0; h < size; h++) {
								if (activity.listTTSTerunduh.get(h).getID()
										.equalsIgnoreCase(IDTTS)) {
									found = true;
								}
							}
						}
						if (found) {
							// Downloaded already: the tap goes on to the row, which opens the game.
							row.performClick();
						} else {
							// A stored row with this ttsid that was not found in the list is
							// hidden; showing it again needs no network call.
							TTSDBModel data = new Select()
									.from(TTSDBModel.class)
									.where("ttsid = ?", IDTTS).executeSingle();
							if (data != null) {
								found = true;
								data.setVisible(true);
								data.save();

								// Rebuilds the whole downloaded list from every visible row
								// instead of appending, so it matches the database.
								List<TTSDBModel> downloaded = new Select()
										.from(TTSDBModel.class)
										.where("visible = ?", true).execute();
								if (downloaded != null) {
									AppUtility.logD("terunduh", "test DB: " + downloaded.size());
									int rowCount = downloaded.size();
									activity.listTTSTerunduh.clear();

									for (int i = 0; i < rowCount; i++) {
										activity.listTTSTerunduh.add(downloaded
												.get(i).getDetail());
									}
								}

								activity.mSectionsPagerAdapter.terunduhFragment
										.setData(activity.listTTSTerunduh);
								// Detaching and attaching rebuilds the downloaded fragment's view
								// so it reads the new list; this is skipped when that fragment is
								// not added.
								if (activity.mSectionsPagerAdapter.terunduhFragment
										.isAdded()) {
									FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
									ft.detach(
											activity.mSectionsPagerAdapter.terunduhFragment)
											.attach(activity.mSectionsPagerAdapter.terunduhFragment)
											.commit();
								}
								((ImageView) v.findViewById(R.id.imageView1))
										.setImageResource(R.drawable.ico_board_play_premium);
							}
						}
						// found is true here when the puzzle was restored locally, so no request is
						// made.
						if (found) {

						} else {
							// The anonymous subclass receives the fetch result in onFinishAjax.
							GetDetailTTS getDetailTTS = new GetDetailTTS(
									activity) {

								@Override
								public void onFinishAjax(boolean isSucces,
										TTSModel listData) {
									// The progress bar is hidden on failure as well as on success.
									activity.progressBar_main
											.setVisibility(View.GONE);
									if (isSucces) {
										// The questions are saved first, then the puzzle, then a
										// TTSDBModel entry that points to it.
										int length = listData.getQuestions()
												.size();
										for (int i = 0; i < length; i++) {
											listData.getQuestions().get(i)
													.save();
										}
										listData.save();
										// Unlike the row path, this entry is saved without
										// setVisible(true).
										TTSDBModel entry = new TTSDBModel();
										entry.setID(listData.getID());
										entry.setDetail(listData);
										entry.save();

										List<TTSDBModel> downloaded = new Select()
												.from(TTSDBModel.class)
												.where("visible = ?", true)
												.execute();
										if (downloaded != null) {
											int size = downloaded.size();
											activity.listTTSTerunduh.clear();

											for (int i = 0; i < size; i++) {
												activity.listTTSTerunduh
														.add(downloaded.get(i)
																.getDetail());
											}
										}

										activity.mSectionsPagerAdapter.terunduhFragment
												.setData(activity.listTTSTerunduh);
										if (activity.mSectionsPagerAdapter.terunduhFragment
												.isAdded()) {
											// The callback can arrive after the activity state was
											// saved, and commit would throw in that case;
											// commitAllowingStateLoss does not.
											FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
											ft.detach(
													activity.mSectionsPagerAdapter.terunduhFragment)
													.attach(activity.mSectionsPagerAdapter.terunduhFragment)
													.commitAllowingStateLoss();
										}
										((ImageView) v
												.findViewById(R.id.imageView1))
												.setImageResource(R.drawable.ico_board_play_premium);
										// Reports the download to the server; its result is
										// ignored.
										PostDownload postDownload = new PostDownload(
												activity) {

											@Override
											public void onFinishAjax(
													boolean isSucces) {
											}
										};
										postDownload.getData(listData.getID());
										postDownload.executeAjax();
									}
								}
							};
							// With a null ID nothing is requested and the progress bar stays
							// hidden.
							if (IDTTS != null) {
								getDetailTTS.getData(IDTTS);
								getDetailTTS.executeAjax();
								activity.progressBar_main
										.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}

			// Plays the puzzle when it is downloaded, otherwise restores or downloads it and then
			// opens the game.
			listTemp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					int size = activity.listTTSTerunduh.size();
					boolean found = false;
					// v is the row here, tagged with the puzzle ID at bind time.
					String IDTTS = (String) v.getTag();
					if (IDTTS != null) {
						for (int h = 0; h < size; h++) {
							if (activity.listTTSTerunduh.get(h).getID()
									.equalsIgnoreCase(IDTTS)) {
								found = true;
							}
						}
					}
					if (found) {

					} else {
						// A hidden stored row is made visible and added to the list. This sets
						// found, so the same tap then continues into the play branch below. Unlike
						// the thumbnail path, nothing is fetched.
						TTSDBModel data = new Select().from(TTSDBModel.class)
								.where("ttsid = ?", IDTTS).executeSingle();
						if (data != null) {
							found = true;
							data.setVisible(true);
							data.save();

							// Appends the one restored puzzle instead of rebuilding the list from
							// the database.
							activity.listTTSTerunduh
									.add(data.getDetail());
							activity.mSectionsPagerAdapter.terunduhFragment
									.setData(activity.listTTSTerunduh);
							if (activity.mSectionsPagerAdapter.terunduhFragment
									.isAdded()) {
								FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
								ft.detach(
										activity.mSectionsPagerAdapter.terunduhFragment)
										.attach(activity.mSectionsPagerAdapter.terunduhFragment)
										.commit();
							}
							((ImageView) v.findViewById(R.id.imageView1))
									.setImageResource(R.drawable.ico_board_play_premium);
						}
					}
					// Reached only when the puzzle was neither in the list nor stored: fetch it,
					// save it, then open the game.
					if (!found) {
						GetDetailTTS getDetailTTS = new GetDetailTTS(activity) {

							@Override
							public void onFinishAjax(boolean isSucces,
									TTSModel listData) {
								activity.progressBar_main
										.setVisibility(View.GONE);
								if (isSucces) {
									int length = listData.getQuestions()
											.size();
									for (int i = 0; i < length; i++) {
										listData.getQuestions().get(i)
												.save();
									}
									listData.save();
									TTSDBModel entry = new TTSDBModel();
									entry.setID(listData.getID());
									entry.setDetail(listData);
									// Marked visible so the rebuild query below includes it in the
									// downloaded list.
									entry.setVisible(true);
									entry.save();

									List<TTSDBModel> downloaded = new Select()
											.from(TTSDBModel.class)
											.where("visible = ?", true)
											.execute();
									if (downloaded != null) {
										int size = downloaded.size();
										activity.listTTSTerunduh.clear();

										for (int i = 0; i < size; i++) {
											activity.listTTSTerunduh
													.add(downloaded.get(i)
															.getDetail());
										}
									}

									((ImageView) v.findViewById(R.id.imageView1)).setImageResource(R.drawable.ico_board_play_premium);
									PostDownload postDownload = new PostDownload(activity) {
										@Override
										public void onFinishAjax(
												boolean isSucces) {}
									};
									postDownload.getData(listData.getID());
									postDownload.executeAjax();
									
									// The new entry becomes the current puzzle before GameActivity
									// starts.
									GameManager.getInstance(activity.getApplicationContext()).setCurrTTS(entry);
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
							activity.progressBar_main
									.setVisibility(View.VISIBLE);
						}
					} else {
						// Loads the visible stored row and its questions, matched on the ttsdata
						// column.
						TTSDBModel savedTTS = new Select()
						.from(TTSDBModel.class)
						.where("ttsid = ?", IDTTS).and("visible = ?", true)
						.executeSingle();

						List<Question> questions = new Select().from(
								Question.class).where("ttsdata = ?", IDTTS).execute();
						// The questions are attached only when both lookups returned something.
						if(questions != null && savedTTS != null){ 
							savedTTS.getDetail().setQuestions(questions);
						}
						
						// When no visible row exists, the game still opens with whatever
						// GameManager held before.
						if (savedTTS != null) {
							GameManager.getInstance(activity.getApplicationContext()).setCurrTTS(savedTTS);
							
						} else {
							AppUtility.logD("play", "data entry not found");
						}
						Intent gamepage = new Intent(activity, GameActivity.class);
						startActivity(gamepage);
						// Hidden here too, so a progress bar left visible by an earlier fetch does
						// not stay on screen.
						activity.progressBar_main.setVisibility(View.GONE);
					}
				}
			});

			return listTemp;
		}

	}
}
