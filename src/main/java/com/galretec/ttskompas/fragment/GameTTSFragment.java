/*
 * Builds the crossword screen for GameActivity and stores the inflated view on the activity, so
 * later calls return that same tree instead of rebuilding it. The 15-by-15 GridLayout is filled
 * with Tile views from the activity's soalMendatar and soalMenurun lists. An image fetched from
 * the model's background key can be placed in its middle. The tile array is then handed to
 * boardControl. The switch, previous and next buttons are wired to move highlight and focus
 * through boardControl, and initGame runs last, after every activity field it may read has been
 * set.
 */
package com.galretec.ttskompas.fragment;

import static android.widget.GridLayout.spec;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.model.TTSModel;
import com.galretec.ttskompas.screen.GameActivity;
import com.galretec.ttskompas.tts.NonFocusingHorizontalScrollView;
import com.galretec.ttskompas.tts.NonFocusingScrollView;
import com.galretec.ttskompas.tts.Soal;
import com.galretec.ttskompas.tts.Soal.TipeSoal;
import com.galretec.ttskompas.tts.Tile;
import com.galretec.ttskompas.tts.Tile.TileType;
import com.galretec.ttskompas.utility.image.ImageDownloader;
import com.radyalabs.irfan.util.AppUtility;

public class GameTTSFragment extends Fragment {

	GameActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		activity = ((GameActivity) getActivity());
		// A view can have only one parent, so the cached root is detached from its old container
		// before being returned for reuse.
		if (activity.rootView != null) {
			ViewGroup parent = (ViewGroup) activity.rootView.getParent();
			if (parent != null) {
				parent.removeView(activity.rootView);
			}
			return activity.rootView;
		}

		/*************************************************************************
         * *********************************************
		 * DISINI INITIALIZE VIEW
		 *************************************************************************/

		activity.rootView = inflater.inflate(R.layout.fragment_game_tts, container, false);

        GridLayout boardRoot = (GridLayout) activity.rootView.findViewById(R.id.board_root);

		// Fifteen columns match the 15-by-15 board array, and rows grow as tiles are placed.
		boardRoot.setColumnCount(15);
		float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;


		float smallestWidthDp = activity.getApplicationContext().getResources().getConfiguration().smallestScreenWidthDp;
		// On screens whose smallest width is at least 600dp, density is raised to at least 1.5. At
		// density 1.0 a tile becomes 40 × 1.5 = 60px instead of 40px.
		if (smallestWidthDp >= 600 && density < 1.5f) {
			density = 1.5f;
		}

		TTSModel ttsModel = GameManager.getInstance(getActivity().getApplicationContext()).getCurrTTS().getDetail();
		String key = ttsModel.getBackground();
		// The image view is created only when the key is non-null and non-empty; otherwise no
		// image view is made or added.
		if (key != null && !key.isEmpty()) {
			activity.adsView = new ImageView(activity, null);
			activity.adsView.setScaleType(ScaleType.FIT_XY);

			GridLayout.LayoutParams adsParam = new GridLayout.LayoutParams();
			adsParam.height = (int) (200 * density);
			adsParam.width = (int) (200 * density);
			// spec(5, 5) starts at index 5 and spans 5 cells, so the square covers columns and
			// rows 5 to 9.
			adsParam.columnSpec = spec(5, 5);
			adsParam.rowSpec = spec(5, 5);
			adsParam.setGravity(Gravity.CENTER);
			activity.adsView.setLayoutParams(adsParam);

			ImageDownloader task = new ImageDownloader(key, getContext(), new ImageDownloader.OnImageFinishDownload() {
				@Override
				public void onFinish(Bitmap bitmap, int returnCode) {
					// The image is shown only when a bitmap arrives.
					if (bitmap != null) {
						activity.adsView.setImageBitmap(bitmap);
					} else {
						if (bitmap != null) {
							bitmap.recycle();
						}
					}
				}
			});
			Point size = AppUtility.getScreenSize(getContext());
			task.setSizeOption(size.x, true);
			task.execute();

			// The image is added before any tile, so every tile comes after it in child order.
			boardRoot.addView(activity.adsView);
		}

		// Indexed as board[column][row], matching setLocation and the grid specs below.
		Tile[][] board = new Tile[15][15];

		for (int i = 0; i < 15; i++) {
			board[i] = new Tile[15];
		}

		// Each letter j of a mendatar answer lands at (Column + j, Row). For example, Column 3,
		// Row 2 and "KATA" fill (3,2) through (6,2). A cell that is already filled is left as it
		// is.
		for (int i = 0; i < activity.soalTTS.soalMendatar.size(); i++) {
			Soal soal = activity.soalTTS.soalMendatar.get(i);

			for (int j = 0; j < soal.Answer.length(); j++) {
				if (board[soal.Column + j][soal.Row] == null) {
					Tile newTile = new Tile(activity.getApplicationContext(), activity.boardControl);
					newTile.setSoalMendatar(soal);
					// The text watcher is turned off while the answer letter is set, so that setup
					// is not handled as user input.
					newTile.setTextWatcherActive(false);
					newTile.setAnswerLetter("" + soal.Answer.charAt(j));
					newTile.setTextWatcherActive(true);

					// Only the first letter's tile shows the clue number.
					if (j == 0)
						newTile.setNumber(soal.Number);
					newTile.setLocation(soal.Column + j, soal.Row);

					board[soal.Column + j][soal.Row] = newTile;

					newTile.setType(Tile.TileType.mendatar);

					GridLayout.LayoutParams param = new GridLayout.LayoutParams();
					// Each tile is 40 × density px with a 1 × density px margin on every side.
					int size = (int) (40 * density);
					param.height = size;
					param.width = size;

					param.setGravity(Gravity.CENTER);
					param.columnSpec = GridLayout.spec(soal.Column + j);
					param.rowSpec = GridLayout.spec(soal.Row);
					int tmpMargin = (int) (1 * density);
					param.setMargins(tmpMargin, tmpMargin, tmpMargin, tmpMargin);
					newTile.setLayoutParams(param);

					boardRoot.addView(newTile);
				}
			}
		}

		// This pass runs after the mendatar pass, so a non-null cell here already holds a mendatar
		// tile that both answers now share.
		for (int i = 0; i < activity.soalTTS.soalMenurun.size(); i++) {
			Soal soal = activity.soalTTS.soalMenurun.get(i);

			for (int j = 0; j < soal.Answer.length(); j++) {
				if (board[soal.Column][soal.Row + j] == null) {
					Tile newTile = new Tile(activity.getApplicationContext(), activity.boardControl);
					newTile.setSoalMenurun(soal);
					newTile.setTextWatcherActive(false);
					newTile.setAnswerLetter("" + soal.Answer.charAt(j));
					newTile.setTextWatcherActive(true);

					if (j == 0)
						newTile.setNumber(soal.Number);
					newTile.setLocation(soal.Column, soal.Row + j);
					board[soal.Column][soal.Row + j] = newTile;

					newTile.setType(Tile.TileType.menurun);

					GridLayout.LayoutParams param = new GridLayout.LayoutParams();
					int size = (int) (40 * density);
					param.height = size;
					param.width = size;

					param.setGravity(Gravity.CENTER);
					param.columnSpec = GridLayout.spec(soal.Column);
					param.rowSpec = GridLayout.spec(soal.Row + j);
					int tmpMargin = (int) (1 * density);
					param.setMargins(tmpMargin, tmpMargin, tmpMargin, tmpMargin);
					newTile.setLayoutParams(param);

					boardRoot.addView(newTile);
				} else {
					// Tile already shared with an across answer
					Tile tile = board[soal.Column][soal.Row + j];
					if (j == 0)
						tile.setNumber(soal.Number);
					// A shared tile becomes type both and keeps its mendatar soal while also
					// getting this menurun soal.
					tile.setType(Tile.TileType.both);
					tile.setSoalMenurun(soal);
				}
			}
		}

		// boardControl receives the finished array before any button click or initGame can use it.
		activity.boardControl.board = board;

		ImageButton button_switch = (ImageButton) activity.rootView.findViewById(R.id.imageButton_switch);
		button_switch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.boardControl.switchType();
			}
		});

		activity.textSoal = (TextView) activity.rootView.findViewById(R.id.textView_currSoal);
		activity.textNomor = (TextView) activity.rootView.findViewById(R.id.textView_currNomor);

		activity.scrollView_vertical = (NonFocusingScrollView) activity.rootView.findViewById(R.id.scrollView_vertical);
		activity.scrollView_horizontal = (NonFocusingHorizontalScrollView) activity.rootView
				.findViewById(R.id.scrollView_horizontal);
		activity.scrollView_horizontal.setFocusable(false);
		activity.scrollView_vertical.setFocusable(false);

		ImageButton imageButtonRightSoal = (ImageButton) activity.rootView.findViewById(R.id.imageButton_right);
		ImageButton imageButtonLeftSoal = (ImageButton) activity.rootView.findViewById(R.id.imageButton_left);

		// Next moves to the following soal in the same list as the active one and wraps past the
		// end to index 0. With 4 items, index 3 becomes 4, which wraps to 0. If activeSoal is not
		// found, indexOf gives -1, which becomes 0. The old highlight is cleared before the new
		// one is drawn, then focus moves to the soal's first cell.
		imageButtonRightSoal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (activity.activeSoal != null) {
					if (activity.activeSoal.tipeSoal == TipeSoal.mendatar) {
						int index = activity.soalTTS.soalMendatar.indexOf(activity.activeSoal);
						index++;

						if (index >= activity.soalTTS.soalMendatar.size())
							index = 0;

						activity.boardControl.clearHighlight();
						activity.boardControl.highlightMendatar(activity.soalTTS.soalMendatar.get(index));
						activity.boardControl.focusBoard(activity.soalTTS.soalMendatar.get(index).Column,
								activity.soalTTS.soalMendatar.get(index).Row, TileType.mendatar);
					} else {
						int index = activity.soalTTS.soalMenurun.indexOf(activity.activeSoal);
						index++;

						if (index >= activity.soalTTS.soalMenurun.size())
							index = 0;

						activity.boardControl.clearHighlight();
						activity.boardControl.highlightMenurun(activity.soalTTS.soalMenurun.get(index));
						activity.boardControl.focusBoard(activity.soalTTS.soalMenurun.get(index).Column,
								activity.soalTTS.soalMenurun.get(index).Row, TileType.menurun);
					}
				}
			}
		});

		// Previous steps back and wraps below 0 to the last index. If activeSoal is not found, -1
		// becomes -2, which also wraps to size − 1.
		imageButtonLeftSoal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (activity.activeSoal != null) {
					if (activity.activeSoal.tipeSoal == TipeSoal.mendatar) {
						int index = activity.soalTTS.soalMendatar.indexOf(activity.activeSoal);
						index--;

						if (index < 0)
							index = activity.soalTTS.soalMendatar.size() - 1;

						activity.boardControl.clearHighlight();
						activity.boardControl.highlightMendatar(activity.soalTTS.soalMendatar.get(index));
						activity.boardControl.focusBoard(activity.soalTTS.soalMendatar.get(index).Column,
								activity.soalTTS.soalMendatar.get(index).Row, TileType.mendatar);
					} else {
						int index = activity.soalTTS.soalMenurun.indexOf(activity.activeSoal);
						index--;

						if (index < 0)
							index = activity.soalTTS.soalMenurun.size() - 1;

						activity.boardControl.clearHighlight();
						activity.boardControl.highlightMenurun(activity.soalTTS.soalMenurun.get(index));
						activity.boardControl.focusBoard(activity.soalTTS.soalMenurun.get(index).Column,
								activity.soalTTS.soalMenurun.get(index).Row, TileType.menurun);
					}
				}
			}
		});

		// Called last because the board, text views and scroll views it may use are assigned
		// above.
		activity.initGame();

		return activity.rootView;
	}

}
