/*
 * Lists the soalMendatar clues of the host GameActivity in a grid, one row per clue showing its
 * number, its text and its answer length. A tapped row sends the board to that clue. onCreateView
 * takes the host activity, and the adapter reads it on every count, row and tap, so the host must
 * be a GameActivity whose soalTTS is loaded before the grid draws. A tap switches the pager to
 * page 0, replaces the board highlight with the clue and focuses the board on the clue's Column
 * and Row with the mendatar tile type.
 */
package com.galretec.ttskompas.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.screen.GameActivity;
import com.galretec.ttskompas.tts.Tile;

public class GameMendatarFragment extends Fragment {

	/**
	 * Set in onCreateView; the adapter reads soalTTS, mViewPager and boardControl from it.
	 */
	GameActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_game_question, container, false);
		// The cast throws if the fragment is hosted by any other activity.
		activity = (GameActivity) getActivity();
		GridView listContainer = (GridView) rootView.findViewById(R.id.grid_question);
		// The application context is what the adapter later uses to get its inflater.
		MendatarListAdapter adapter = new MendatarListAdapter(activity.getApplicationContext());
		listContainer.setAdapter(adapter);
		return rootView;
	}

	public class MendatarListAdapter extends BaseAdapter {
		private Context mContext;

		public MendatarListAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			// One row per soalMendatar entry, so position indexes that list directly.
			return activity.soalTTS.soalMendatar.size();
		}

		public Object getItem(int pos) {
			return null;
		}

		public long getItemId(int pos) {
			return 0L;
		}

		// shows the clue number, the clue and its answer length; a tap jumps to it on the board
		public View getView(final int position, View listTemp, ViewGroup parent) {
			// A new row is inflated only when there is no view to reuse; both branches then fill
			// the same two text views.
			if(listTemp == null){
				LayoutInflater infalInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				listTemp = infalInflater.inflate(R.layout.list_question, null);
				TextView qNumber = (TextView) listTemp.findViewById(R.id.no_soal);
				// The empty-string concatenation makes the number a String, so setText does not
				// treat the int as a resource id.
				qNumber.setText(""+activity.soalTTS.soalMendatar.get(position).Number);
				// For a clue whose Answer has 5 letters this renders the clue in grey followed by
				// "(5 kotak)" in green.
				String text = "<font color=#9e9e9e>"+activity.soalTTS.soalMendatar.get(position).Question
						+" </font> <font color=#98ba32>("+activity.soalTTS.soalMendatar.get(position).Answer.length()+" kotak)</font>";
				TextView qSoal = (TextView) listTemp.findViewById(R.id.text_soal);
				qSoal.setText(Html.fromHtml(text));
			}else{

				TextView qNumber = (TextView) listTemp.findViewById(R.id.no_soal);
				qNumber.setText(""+activity.soalTTS.soalMendatar.get(position).Number);
				String text = "<font color=#9e9e9e>"+activity.soalTTS.soalMendatar.get(position).Question
						+" </font> <font color=#98ba32>("+activity.soalTTS.soalMendatar.get(position).Answer.length()+" kotak)</font>";
				TextView qSoal = (TextView) listTemp.findViewById(R.id.text_soal);
				qSoal.setText(Html.fromHtml(text));
			}

			// Set again on every call, reused rows included, so a recycled row jumps to its
			// current position and not the one it first showed.
			listTemp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Page 0 of the pager is where the board is shown while the clue is focused.
					activity.mViewPager.setCurrentItem(0);
					// Clears first so only the tapped clue stays highlighted.
					activity.boardControl.clearHighlight();
					activity.boardControl.highlightMendatar(activity.soalTTS.soalMendatar.get(position));
					// Column is passed before Row; the tile type tells the board which direction
					// to focus.
					activity.boardControl.focusBoard(activity.soalTTS.soalMendatar.get(position).Column,
							activity.soalTTS.soalMendatar.get(position).Row, Tile.TileType.mendatar);
				}
			});

			return listTemp;
		}
	}

}
