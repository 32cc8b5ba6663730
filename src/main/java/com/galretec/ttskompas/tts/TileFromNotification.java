/*
 * A single crossword cell: a one-letter uppercase EditText inside a FrameLayout, with an optional
 * clue number on top. It reports focus and taps to its BoardControlFromNotification, so the board
 * can highlight the across (mendatar) or down (menurun) clue, move focus and scroll. Typed letters
 * arrive in one of two ways: the key listener writes hardware letters directly, and
 * CustomTextWatchers keeps only the last character and then advances along the selected clue.
 * Backspace handling is split between the watcher and the key listener, and the isCancelDel flags
 * coordinate the two. setEnabled(false) locks the tile, and while it is locked the listeners do
 * nothing.
 */
package com.galretec.ttskompas.tts;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewDebug;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galretec.ttskompas.GameManager;
import com.radyalabs.irfan.util.AppUtility;

public class TileFromNotification extends FrameLayout {
	private int col, row;
	/**
	 * The key listener accepts only ASCII letters in either case, and currentLetter mirrors the
	 * shown letter in uppercase, starting empty.
	 */
	private String answerLetter, allowedLetter = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz",
	currentLetter = "";
	private EditText textViewLetter;
	private TextView textViewNumber;
	/**
	 * tileType says which clues pass through this cell. selectType is the one currently active,
	 * which matters for both, where taps toggle it.
	 */
	private TileType tileType, selectType;
	/**
	 * When false, the watcher leaves typed text as it is, with no uppercasing and no advance to
	 * the next cell.
	 */
	private boolean textWatcherActive = true;
	public boolean isSelected = false;
	private int colorInactive = Color.parseColor("#ffffff");
	private int colorActive = Color.parseColor("#ecffbd");
	private int colorSelected = Color.parseColor("#98bb2d");
	private int colorFalse = Color.parseColor("#ff0000");
	private Soal soalMendatar, soalMenurun;
	
	private boolean isLocked = false;
	
	BoardControlFromNotification boardControl;
	CustomTextWatchers customTextWatchers;

	public TileFromNotification(Context context, BoardControlFromNotification board) {
		super(context);
		boardControl = board;
		
		textViewLetter = new EditText(context);
		textViewLetter.setText("");
		textViewLetter.setTextColor(Color.parseColor("#000000"));
		// Caps the field at one character.
		textViewLetter.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
		textViewLetter.setGravity(Gravity.CENTER);
		// The visible-password variation and the no-suggestions flag keep keyboards from offering
		// completions, and cap characters asks for uppercase input.
		textViewLetter.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				);
		textViewLetter.setSelectAllOnFocus(true);

		textViewLetter.setFocusableInTouchMode(true);

		customTextWatchers = new CustomTextWatchers(textViewLetter);
		textViewLetter.addTextChangedListener(customTextWatchers);

		textViewLetter.setBackgroundColor(Color.TRANSPARENT);
		
		textViewLetter.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!isLocked) {
					if (hasFocus) {
						// Clears the previous clue's highlight before drawing this tile's clue,
						// then marks this tile as the board's focused tile and scrolls to it.
						boardControl.clearHighlight();
						EditText et = (EditText) v;
						et.selectAll();
						if (tileType == TileType.mendatar) {
							boardControl.highlightMendatar(soalMendatar);
							selectType = TileType.mendatar;
						} else if (tileType == TileType.menurun) {
							boardControl.highlightMenurun(soalMenurun);
							selectType = TileType.menurun;
						} else if (tileType == TileType.both) {
							// A crossing cell keeps the direction last selected and falls back to
							// across unless selectType is menurun.
							if (selectType == TileType.menurun)
								boardControl.highlightMenurun(soalMenurun);
							else
								boardControl.highlightMendatar(soalMendatar);
						}
						setBackgroundColor(colorSelected);
						boardControl.setFocusedTile(TileFromNotification.this);
						
						boardControl.scrollBoard();
					} else {
						setBackgroundColor(colorInactive);
						boardControl.clearHighlight();
					}
				}
			}

		});
		
		textViewLetter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isLocked) {
					textViewLetter.requestFocus();
					textViewLetter.selectAll();
					
					// tapping an already focused crossing tile switches between across and down
					if (boardControl.focusedTile == TileFromNotification.this) {
						if (tileType == TileType.both) {
							boardControl.clearHighlight();
							if (selectType == TileType.menurun) {
								boardControl.highlightMendatar(soalMendatar);
								selectType = TileType.mendatar;
							} else {
								boardControl.highlightMenurun(soalMenurun);
								selectType = TileType.menurun;
							}
							// Moves board focus using the newly toggled direction, then repaints
							// this tile in the selected colour.
							boardControl.focusBoard(col, row, selectType);
							setBackgroundColor(colorSelected);
						}
					}
					
					boardControl.setFocusedTile(TileFromNotification.this);
					boardControl.scrollBoard();
				}
			}
			
		});
		
		textViewLetter.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key event turns on delete-key detection in the shared GameManager.
				if(GameManager.getInstance(getContext()).isCanDetectDelKey()==false)
					GameManager.getInstance(getContext()).setCanDetectDelKey(true);
				
				// Backspace on an empty tile moves to the previous cell of the clue, and on a
				// filled tile it erases the letter. Once one DEL event is handled, isCancelDel2
				// makes the following DEL event only reset the flag. If the watcher has already
				// emptied the field, isCancelDel makes this event only reset that flag.
				if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					if(!isCancelDel) {
						if (!isCancelDel2) {
							if (textViewLetter.length() == 0) {
								toPrevTile();
								isCancelDel2 = true;
								return true;
							} else {
								eraseJawaban();
								isCancelDel2 = true;
								return true;
							}
						} else {
							isCancelDel2 = false;
						}
					} else {
						isCancelDel = false;
					}
				} else {
					// Letters typed on a hardware key are consumed here and written directly on
					// the key's down event, replacing the current letter; anything outside
					// allowedLetter falls through to the EditText.
					char letter = (char) event.getUnicodeChar();
					// Pressing q shows and stores Q and consumes the event. A digit is not in
					// allowedLetter, so the method returns false.
					if (event.getAction() == KeyEvent.ACTION_DOWN && allowedLetter.contains("" + letter)) {
						textViewLetter.setText(("" + letter).toUpperCase());
						currentLetter = "" + ("" + letter).toUpperCase();
						return true;
					}
				}

				return false;
			}

		});

		addView(textViewLetter);

		setBackgroundColor(colorInactive);
	}

	@SuppressWarnings("deprecation")
	public void setNumber(int number) {
		// Zero means no clue starts here, so no number view is added.
		if (number != 0) {
			textViewNumber = new TextView(getContext());
			textViewNumber.setText("" + number);
			textViewNumber.setTextColor(getResources().getColor(android.R.color.black));
			
			// A 600dp-wide screen with density 1.0 is raised to 2.5 and gets size 12 (12.5
			// truncated). A phone with density 3.0 gets 15.
			float d = getContext().getResources().getDisplayMetrics().density;
			if (getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600) {
				if (d < 1.5f) {
					d = 2.5f;
				}
			}
			d *= 5;
			
			textViewNumber.setTextSize((int)d);
			addView(textViewNumber);
		}
	}

	public void setLetter(String letter) {
		textViewLetter.setText(letter.toUpperCase());
		currentLetter = letter.toUpperCase();
	}
	
	public String getLetter() {
		return currentLetter;
	}

	/**
	 * Kept in uppercase, like currentLetter.
	 */
	public void setAnswerLetter(String letter) {
		answerLetter = letter.toUpperCase();
	}

	public String getAnswerLetter() {
		return answerLetter;
	}

	public void setType(TileType type) {
		tileType = type;
	}
	
	public TileType getType() {
		return tileType;
	}

	public enum TileType {
		mendatar, menurun, both
	}

	public void setSelection(TileType type) {
		selectType = type;
	}
	
	public TileType getSelection() {
		return selectType;
	}

	public void setLocation(int ncol, int nrow) {
		col = ncol;
		row = nrow;
	}

	public void setSoalMendatar(Soal soal) {
		soalMendatar = soal;
		// The first clue attached sets the initial direction, so a later setSoalMenurun leaves it
		// as mendatar.
		if (selectType == null) selectType = TileType.mendatar;
	}
	
	public Soal getSoalMendatar() {
		return soalMendatar;
	}

	public void setSoalMenurun(Soal soal) {
		soalMenurun = soal;
		if (selectType == null) selectType = TileType.menurun;
	}

	public Soal getSoalMenurun() {
		return soalMenurun;
	}
	
	public void toNextTile() {
		AppUtility.logD("tonext", selectType.toString());
		if (selectType == TileType.mendatar) {
			// Advances only inside the clue. For an answer of length 5 starting at column 3, the
			// last cell is column 7, so a tile at column 7 stays put.
			if (col + 1 <= soalMendatar.Column + soalMendatar.Answer.length() - 1)
				boardControl.focusBoard(col + 1, row, selectType);
		}
		else if (selectType == TileType.menurun) {
			if (row + 1 <= soalMenurun.Row + soalMenurun.Answer.length() - 1)
				boardControl.focusBoard(col, row + 1, selectType);
		}
	}
	
	public void toPrevTile() {
		if (selectType == TileType.mendatar) {
			// Stops at the clue's first cell, so a tile at the start column or row does not move.
			if (col - 1 >= soalMendatar.Column)
				boardControl.focusBoard(col - 1, row, selectType);
		}
		else if (selectType == TileType.menurun) {
			if (row - 1 >= soalMenurun.Row)
				boardControl.focusBoard(col, row - 1, selectType);
		}
	}

	public void setActive(boolean flag) {
		if (flag) setBackgroundColor(colorActive);
		else setBackgroundColor(colorInactive);
	}
	
	public void setSelected() {
		setBackgroundColor(colorSelected);
	}


	public void setTextWatcherActive(boolean flag) {
		textWatcherActive = flag;
	}
	
	public void markFalse() {
		setBackgroundColor(colorFalse);
	}
	
	public void markTrue() {
		setBackgroundColor(colorInactive);
	}
	
	public void revealJawaban() {
		// The watcher is detached around setText, so revealing the letter neither triggers an
		// advance nor lets the watcher rewrite it. eraseJawaban does the same when clearing.
		textViewLetter.removeTextChangedListener(customTextWatchers);
		textViewLetter.setText(answerLetter.toUpperCase());
		currentLetter = answerLetter.toUpperCase();
		textViewLetter.addTextChangedListener(customTextWatchers);
	}
	
	public void eraseJawaban() {
		textViewLetter.removeTextChangedListener(customTextWatchers);
		textViewLetter.setText("");
		currentLetter = "";
		textViewLetter.addTextChangedListener(customTextWatchers);
	}
	
	// set when the text watcher already handled a deletion, so the key listener skips it
	public boolean isCancelDel = false;
	/**
	 * Set after the key listener handles a DEL event, so that the next DEL only resets it.
	 */
	public boolean isCancelDel2 = false;
	public class CustomTextWatchers implements TextWatcher {

		EditText editText;
		public CustomTextWatchers(EditText textView) {
			editText = textView;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!isLocked) {
				if (textWatcherActive) {
					// Detaches itself before rewriting the text, so its own setText does not
					// re-enter onTextChanged.
					editText.removeTextChangedListener(this);
					if (s.length() != 0) {
						// Keeps only the last character, uppercased: typing b shows B, stores B
						// and moves focus to the next cell of the selected clue.
						String lastChar = "" + s.charAt(s.length() - 1);
						editText.setText(lastChar.toUpperCase());
						editText.selectAll();
						editText.addTextChangedListener(this);
						currentLetter = lastChar.toUpperCase();

						toNextTile();
					} else {
						currentLetter = "";
						editText.selectAll();
						editText.addTextChangedListener(this);
						AppUtility.logD("textchanged", "0");
						// Marks an emptied field as an already handled deletion, so the key
						// listener's next DEL neither erases nor moves back.
						isCancelDel = true;
					}
				}
			}
		}
	}

	@Override
	public void setEnabled(boolean value) {
		// A disabled tile is locked, and isEnabled returns the opposite; listeners skip all work
		// while it is locked.
		isLocked = !value;
		textViewLetter.setEnabled(value);
		// Clearing focusability as well keeps a locked tile from taking focus, so its focus
		// listener never highlights a clue.
		textViewLetter.setFocusable(value);
		super.setEnabled(value);
	}

	@ViewDebug.ExportedProperty
	public boolean isEnabled() {
		return !isLocked;
	}
}
