/*
 * Builds the crossword screen for GameActivityFromNotificationBar using TileFromNotification
 * views, and stores the inflated view on that activity so later calls return the same tree. A
 * 15-by-15 GridLayout is filled from the activity's soalMendatar and soalMenurun lists. An image
 * fetched from the model's background key can sit in its centre. The resulting tile array is given
 * to boardControl. The switch, previous and next buttons are wired to drive highlight and focus
 * through boardControl. initGame runs only after the board, text views and scroll views are all
 * assigned to the activity.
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
import com.galretec.ttskompas.screen.GameActivityFromNotificationBar;
import com.galretec.ttskompas.tts.NonFocusingHorizontalScrollView;
import com.galretec.ttskompas.tts.NonFocusingScrollView;
import com.galretec.ttskompas.tts.Soal;
import com.galretec.ttskompas.tts.Soal.TipeSoal;
import com.galretec.ttskompas.tts.TileFromNotification;
import com.galretec.ttskompas.tts.TileFromNotification.TileType;
import com.galretec.ttskompas.utility.image.ImageDownloader;
import com.radyalabs.irfan.util.AppUtility;

public class GameTTSFragmentFromNotification extends Fragment {
    /**
     * Set at the start of every onCreateView call and read later by the click listeners and the
     * download callback.
     */
    GameActivityFromNotificationBar activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = ((GameActivityFromNotificationBar) getActivity());
        // When a root view already exists it is detached from any parent, because a view can have
        // only one parent, and returned without rebuilding the board.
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

        // Fifteen columns match the board array, and GridLayout adds rows as tiles are placed.
        boardRoot.setColumnCount(15);
        float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;


        float smallestWidthDp = activity.getApplicationContext().getResources().getConfiguration().smallestScreenWidthDp;
        // Screens with a smallest width of at least 600dp get density of at least 1.5. At density
        // 1.0 a tile becomes 40 × 1.5 = 60px and its margin 1px.
        if (smallestWidthDp >= 600 && density < 1.5f) {
            density = 1.5f;
        }

        TTSModel ttsModel = GameManager.getInstance(getActivity().getApplicationContext()).getCurrTTS().getDetail();
        String key = ttsModel.getBackground();
        // Only a non-null, non-empty key creates the image view; otherwise adsView is not assigned
        // here.
        if (key != null && !key.isEmpty()) {
            activity.adsView = new ImageView(activity, null);
            activity.adsView.setScaleType(ScaleType.FIT_XY);

            GridLayout.LayoutParams adsParam = new GridLayout.LayoutParams();
            adsParam.height = (int) (200 * density);
            adsParam.width = (int) (200 * density);
            // spec(5, 5) means start index 5 and size 5, so the image covers columns and rows 5
            // through 9 in the middle of the board.
            adsParam.columnSpec = spec(5, 5);
            adsParam.rowSpec = spec(5, 5);
            adsParam.setGravity(Gravity.CENTER);
            activity.adsView.setLayoutParams(adsParam);

            ImageDownloader task = new ImageDownloader(key, getContext(), new ImageDownloader.OnImageFinishDownload() {
                @Override
                public void onFinish(Bitmap bitmap, int returnCode) {
                    // The bitmap is displayed only when the download returned one.
                    if (bitmap != null) {
                        activity.adsView.setImageBitmap(bitmap);
                    } else {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                }
            });
            // The screen width is passed as the size option for the download.
            Point size = AppUtility.getScreenSize(getContext());
            task.setSizeOption(size.x, true);
            task.execute();

            // The image is added ahead of all tiles in child order.
            boardRoot.addView(activity.adsView);
        }

        // Indexed as board[column][row], the same order used by setLocation and the column and row
        // specs.
        TileFromNotification[][] board = new TileFromNotification[15][15];

        for (int i = 0; i < 15; i++) {
            board[i] = new TileFromNotification[15];
        }

        // Each mendatar answer places letter j at (Column + j, Row). Column 3, Row 2 and "KATA"
        // fill (3,2), (4,2), (5,2) and (6,2). An already filled cell is skipped, so the first soal
        // placed there keeps it.
        for (int i = 0; i < activity.soalTTS.soalMendatar.size(); i++) {
            Soal soal = activity.soalTTS.soalMendatar.get(i);

            for (int j = 0; j < soal.Answer.length(); j++) {
                if (board[soal.Column + j][soal.Row] == null) {
                    TileFromNotification newTile = new TileFromNotification(activity.getApplicationContext(), activity.boardControl);
                    newTile.setSoalMendatar(soal);
                    // The watcher is switched off while the answer letter is stored, so the tile
                    // does not treat that setup as typed input, then switched back on.
                    newTile.setTextWatcherActive(false);
                    newTile.setAnswerLetter("" + soal.Answer.charAt(j));
                    newTile.setTextWatcherActive(true);

                    // Only the first cell of an answer shows the clue number.
                    if (j == 0)
                        newTile.setNumber(soal.Number);
                    newTile.setLocation(soal.Column + j, soal.Row);

                    board[soal.Column + j][soal.Row] = newTile;

                    newTile.setType(TileFromNotification.TileType.mendatar);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    // Tile side is 40 × density px with a 1 × density px margin all round. At
                    // density 2.0 that gives 80px tiles with 2px margins.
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

        // The menurun pass must follow the mendatar pass. Any non-null cell found here was made by
        // a mendatar answer and becomes shared.
        for (int i = 0; i < activity.soalTTS.soalMenurun.size(); i++) {
            Soal soal = activity.soalTTS.soalMenurun.get(i);

            for (int j = 0; j < soal.Answer.length(); j++) {
                // A cell not used by any mendatar answer gets a new menurun-only tile at (Column,
                // Row + j).
                if (board[soal.Column][soal.Row + j] == null) {
                    TileFromNotification newTile = new TileFromNotification(activity.getApplicationContext(), activity.boardControl);
                    newTile.setSoalMenurun(soal);
                    newTile.setTextWatcherActive(false);
                    newTile.setAnswerLetter("" + soal.Answer.charAt(j));
                    newTile.setTextWatcherActive(true);

                    if (j == 0)
                        newTile.setNumber(soal.Number);
                    newTile.setLocation(soal.Column, soal.Row + j);
                    board[soal.Column][soal.Row + j] = newTile;

                    newTile.setType(TileFromNotification.TileType.menurun);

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
                    TileFromNotification tile = board[soal.Column][soal.Row + j];
                    if (j == 0)
                        tile.setNumber(soal.Number);
                    // A shared cell becomes type both and gains the menurun soal while keeping its
                    // mendatar soal. It is numbered only if it is this answer's first letter.
                    tile.setType(TileFromNotification.TileType.both);
                    tile.setSoalMenurun(soal);
                }
            }
        }

        // boardControl gets the completed array before the buttons or initGame can use it.
        activity.boardControl.board = board;

        ImageButton button_switch = (ImageButton) activity.rootView.findViewById(R.id.imageButton_switch);
        button_switch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // switchType is left entirely to boardControl.
                activity.boardControl.switchType();
            }
        });

        activity.textSoal = (TextView) activity.rootView.findViewById(R.id.textView_currSoal);
        activity.textNomor = (TextView) activity.rootView.findViewById(R.id.textView_currNomor);

        activity.scrollView_vertical = (NonFocusingScrollView) activity.rootView.findViewById(R.id.scrollView_vertical);
        activity.scrollView_horizontal = (NonFocusingHorizontalScrollView) activity.rootView
                .findViewById(R.id.scrollView_horizontal);
        // Both scroll views are set non-focusable.
        activity.scrollView_horizontal.setFocusable(false);
        activity.scrollView_vertical.setFocusable(false);

        ImageButton imageButtonRightSoal = (ImageButton) activity.rootView.findViewById(R.id.imageButton_right);
        ImageButton imageButtonLeftSoal = (ImageButton) activity.rootView.findViewById(R.id.imageButton_left);

        // Next takes the soal after the active one in whichever list the active soal belongs to,
        // wrapping to 0 past the end. For 4 items, index 3 becomes 4, then 0. A soal that is not
        // found gives -1, which becomes 0, the first item. The highlight is cleared first, then
        // the new soal is highlighted and focus moves to its first cell.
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

        // Previous steps back one and wraps below 0 to size − 1. For 4 items, index 0 becomes 3. A
        // soal that is not found gives -1, then -2, which also wraps to the last item.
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

        // Runs last so that the board, text views and scroll views assigned above are all in
        // place.
        activity.initGame();

        return activity.rootView;
    }

}
