/*
 * A single crossword cell: a FrameLayout wrapping a one-character EditText plus an optional number
 * label, holding its answer letter, its board position and the mendatar and menurun Soal passing
 * through it. Its focus, tap, key and text-change listeners drive the shared BoardControl. Gaining
 * focus clears the old highlight, highlights the word in the selected direction and reports this
 * tile as focused; an entered letter is stored upper-cased and focus moves to the next cell of the
 * word; delete erases the letter or steps back. The type, location, Soal and answer setters must
 * run before the tile is focused, since the listeners read them.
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

public class Tile extends FrameLayout {

    public enum TileType {
        mendatar,
        menurun,
        both
    }

    private TextView textViewNumber;
    private EditText textViewLetter;

    /**
     * Which directions pass through this cell; both marks a crossing, the only case where the
     * direction can toggle.
     */
    private TileType tileType;
    /**
     * The direction currently followed. The first setSoal call chooses it, and taps and
     * BoardControl highlighting change it.
     */
    private TileType selectType;

    private String answerLetter;

    /**
     * Board indices from setLocation, passed back to focusBoard when moving or toggling.
     */
    private int col;
    private int row;

    private Soal soalMendatar;
    private Soal soalMenurun;

    /**
     * The key listener handles only characters in this string; any other key falls through to the
     * EditText.
     */
    private String allowedLetter = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    /**
     * What getLetter returns for checking and saving; empty means blank. Each write path in this
     * class sets it together with the EditText text.
     */
    private String currentLetter = "";

    /**
     * When false, the text watcher ignores changes. BoardControl.loadJawaban clears it around
     * setLetter so restored letters do not advance focus.
     */
    private boolean textWatcherActive = true;

    public boolean isSelected = false;

    /**
     * colorInactive is the plain and correct-cell colour, colorActive marks cells of the
     * highlighted word, colorSelected marks the focused cell and colorFalse marks a wrong cell.
     */
    private int colorInactive = Color.parseColor("#ffffff");
    private int colorActive = Color.parseColor("#ecffbd");
    private int colorSelected = Color.parseColor("#98bb2d");
    private int colorFalse = Color.parseColor("#ff0000");

    /**
     * Set by setEnabled(false). While it is true, the focus, tap and text-change handlers do
     * nothing and isEnabled reports false.
     */
    private boolean isLocked = false;

    BoardControl boardControl;
    CustomTextWatchers customTextWatchers;

    /**
     * isCancelDel is raised by the text watcher when the text becomes empty and makes the key
     * listener pass on the next delete event. isCancelDel2 marks that the key listener has already
     * handled a delete.
     */
    public boolean isCancelDel = false;
    public boolean isCancelDel2 = false;



    public Tile(Context context, BoardControl board) {
        super(context);
        boardControl = board;

        textViewLetter = new EditText(context);
        textViewLetter.setText("");
        textViewLetter.setTextColor(Color.parseColor("#000000"));
        // The length filter keeps at most one character in the field.
        textViewLetter.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        textViewLetter.setGravity(Gravity.CENTER);
        // Upper-case visible-password text without suggestions
        textViewLetter.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Focusing selects the letter, so the next typed character replaces it instead of being
        // blocked by the one-character filter.
        textViewLetter.setSelectAllOnFocus(true);
        textViewLetter.setFocusableInTouchMode(true);
        customTextWatchers = new CustomTextWatchers(textViewLetter);

        textViewLetter.addTextChangedListener(customTextWatchers);

        textViewLetter.setBackgroundColor(Color.TRANSPARENT);
        // On gaining focus the old highlight is cleared first, because clearHighlight only knows
        // the last highlighted Soal.
        textViewLetter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!isLocked) {
                    if (hasFocus) {
                        boardControl.clearHighlight();

                        EditText et = ((EditText) v);
                        et.selectAll();

                        // A single-direction tile resets selectType to its only direction, while a
                        // crossing tile keeps the direction last chosen.
                        if (tileType == TileType.mendatar) {
                            boardControl.highlightMendatar(soalMendatar);
                            selectType = TileType.mendatar;
                        } else if (tileType == TileType.menurun) {
                            boardControl.highlightMenurun(soalMenurun);
                            selectType = TileType.menurun;
                        } else if (tileType == TileType.both) {
                            if (selectType == TileType.menurun) {
                                boardControl.highlightMenurun(soalMenurun);
                            } else {
                                boardControl.highlightMendatar(soalMendatar);
                            }
                        }
                        // Painted after the highlight, which painted every cell of the word as
                        // active, this tile included.
                        setBackgroundColor(colorSelected);
                        boardControl.setFocusedTile(Tile.this);
                        boardControl.scrollBoard();
                    } else {
                        // Losing focus repaints this cell as plain and clears the word's
                        // highlight.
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
                    // A second tap on a crossing tile toggles the direction
                    if (boardControl.focusedTile == Tile.this) {
                        // Toggle: the word in the other direction is highlighted and selectType is
                        // flipped. focusBoard then re-focuses this same cell and points
                        // prevHighlighted at the new word, which the setFocusedTile call below
                        // reports to the activity. The selected colour is reapplied because the
                        // highlight painted this cell as active.
                        if (tileType == TileType.both) {
                            boardControl.clearHighlight();
                            if (selectType == TileType.menurun) {
                                boardControl.highlightMendatar(soalMendatar);
                                selectType = TileType.mendatar;
                            } else {
                                boardControl.highlightMenurun(soalMenurun);
                                selectType = TileType.menurun;
                            }
                            boardControl.focusBoard(col, row, selectType);
                            setBackgroundColor(colorSelected);
                        }
                    }
                    boardControl.setFocusedTile(Tile.this);
                    boardControl.scrollBoard();
                }
            }
        });

        textViewLetter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key event sets the GameManager delete-detection flag if it is not yet set.
                if (!GameManager.getInstance(getContext()).isCanDetectDelKey()) {
                    GameManager.getInstance(getContext()).setCanDetectDelKey(true);
                }

                // Delete events are not filtered by action. With the letter "A", the first event
                // erases it, sets isCancelDel2 and is consumed; the next event finds isCancelDel2
                // set, clears both flags and returns false. On an empty cell the first event steps
                // back with toPrevTile instead.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    // The flags skip the duplicate delete events of one key press
                    if (!isCancelDel) {
                        if (!isCancelDel2) {
                            if (textViewLetter.length()==0) {
                                toPrevTile();
                                isCancelDel2 = true;
                                return true;
                            }
                            // eraseJawaban detaches the watcher, so clearing here does not raise
                            // isCancelDel.
                            eraseJawaban();
                            isCancelDel2 = true;
                            return true;
                        }
                        isCancelDel2 = false;
                    }
                    isCancelDel = false;
                } else {
                    // The letter of a key press (its down event) is upper-cased and stored
                    // directly, and true consumes the event so the EditText does not insert it again.
                    char letter = (char) event.getUnicodeChar();
                    // setText below also fires the attached text watcher, which stores the letter
                    // and moves to the next tile while it is active and the tile is unlocked.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && allowedLetter.contains("" + letter)) {
                        String typed = "" + letter;
                        textViewLetter.setText(typed.toUpperCase());
                        currentLetter = "" + typed.toUpperCase();
                        return true;
                    }
                }
                // Returning false leaves the event to the EditText's own handling.
                return false;
            }
        });

        addView(textViewLetter);
        setBackgroundColor(colorInactive);
    }

    /**
     * A number of 0 adds no label. The label size is 5 times the density: a density of 2.0 gives
     * 10, and a tablet with density 1.0 is raised to 2.5, giving 12 after 12.5 is truncated.
     */
    public void setNumber(int number) {
        if (number != 0) {
            textViewNumber = new TextView(getContext());
            textViewNumber.setText("" + number);
            textViewNumber.setTextColor(getResources().getColor(android.R.color.black));
            float deviceDensity = getContext().getResources().getDisplayMetrics().density;
            // Tablets with a low density get a larger number
            if (getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600.0f && deviceDensity < 1.5f) {
                deviceDensity = 2.5f;
            }
            int textSize = (int) (5.0f * deviceDensity);
            textViewNumber.setTextSize(textSize);
            addView(textViewNumber);
        }
    }


    /**
     * The watcher stays attached here, so unless setTextWatcherActive(false) was called, the write
     * also runs onTextChanged, which advances focus.
     */
    public void setLetter(String letter){
        textViewLetter.setText(letter.toUpperCase());
        currentLetter = letter.toUpperCase();
    }

    public String getLetter() {
        return currentLetter;
    }

    /**
     * Stored upper-cased, the form revealJawaban writes into the cell.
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


    /**
     * The first Soal set fixes the starting direction, so a crossing tile given its mendatar Soal
     * first starts in mendatar.
     */
    public void setSoalMendatar(Soal s) {
        soalMendatar = s;
        if (selectType ==null) {
            selectType = TileType.mendatar;
        }
    }

    public Soal getSoalMendatar() {
        return soalMendatar;
    }

    public void setSoalMenurun(Soal s) {
        soalMenurun = s;
        if (selectType == null) {
            selectType = TileType.menurun;
        }
    }

    public Soal getSoalMenurun() {
        return soalMenurun;
    }

    /**
     * Moves only while the next cell is still inside the word. The word's last column is Column +
     * length - 1, so for Column 3 and "KATA" a tile at column 6 stays put. The Soal for the
     * selected direction must be set.
     */
    public void toNextTile() {
        AppUtility.logD("tonext",selectType.toString());
        if (selectType == TileType.mendatar) {
            if (col +1  <= soalMendatar.Column +soalMendatar.Answer.length()-1) {
                boardControl.focusBoard(col+1,row,selectType);
            }
        }
        else if (selectType == TileType.menurun) {
            if (row +1  <= soalMenurun.Row +soalMenurun.Answer.length()-1 ) {
                boardControl.focusBoard(col,row+1,selectType);
            }
        }
    }

    /**
     * Stops at the word's first cell, the Column or Row of the Soal.
     */
    public void toPrevTile() {
        if (selectType == TileType.mendatar) {
            if (col -1  >= soalMendatar.Column ) {
                boardControl.focusBoard(col-1,row,selectType);
            }
        }
        else if (selectType == TileType.menurun) {
            if (row -1  >= soalMenurun.Row ) {
                boardControl.focusBoard(col,row-1,selectType);
            }
        }
    }

    public void setActive(boolean flag) {
        if (flag) {
            setBackgroundColor(colorActive);
        } else {
            setBackgroundColor(colorInactive);
        }
    }

    /**
     * Gives the focused-cell colour, unlike setActive, which gives the word colour.
     */
    public void setSelected() {
        setBackgroundColor(colorSelected);
    }


    public void setTextWatcherActive(boolean flag){
        textWatcherActive = flag;
    }

    public void markFalse() {
        setBackgroundColor(colorFalse);
    }

    /**
     * A correct cell goes back to the plain colour, so only wrong cells stand out.
     */
    public void markTrue() {
        setBackgroundColor(colorInactive);
    }

    /**
     * The watcher is detached while the answer is written, so revealing neither moves focus nor
     * raises the delete flag.
     */
    public void revealJawaban() {
        textViewLetter.removeTextChangedListener(customTextWatchers);
        textViewLetter.setText(answerLetter.toUpperCase());
        currentLetter = answerLetter.toUpperCase();
        textViewLetter.addTextChangedListener(customTextWatchers);
    }

    /**
     * The watcher is detached for the same reason, since an empty write would otherwise set
     * isCancelDel.
     */
    public void eraseJawaban() {
        textViewLetter.removeTextChangedListener(customTextWatchers);
        textViewLetter.setText("");
        currentLetter = "";
        textViewLetter.addTextChangedListener(customTextWatchers);
    }

    /**
     * isLocked is the state read by the listeners and by isEnabled; the inner EditText is disabled
     * and made unfocusable too.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.isLocked = !enabled;
        textViewLetter.setEnabled(enabled);
        textViewLetter.setFocusable(enabled);
        super.setEnabled(enabled);
    }

    @Override
    @ViewDebug.ExportedProperty
    public boolean isEnabled() {
        return !this.isLocked;
    }



    /**
     * Turns whatever the field receives into one upper-case letter and moves focus on to the next
     * tile.
     */
    public class CustomTextWatchers implements TextWatcher {

        EditText editText;


        public CustomTextWatchers(EditText editor) {
            editText = editor;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        /**
         * Does nothing while the tile is locked or while textWatcherActive is false.
         */
        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if (!isLocked) {
                if (textWatcherActive) {
                        // Detached during its own setText so that write does not call back into
                        // this method.
                        editText.removeTextChangedListener(this);
                        if (s.length() != 0) {
                            // Keep only the last typed character, upper-cased
                            String lastChar = (s.charAt(s.length() - 1)) + "";
                            // E.g. "b" becomes "B", currentLetter is set, and focus moves to the
                            // next cell of the word.
                            editText.setText(lastChar.toUpperCase());
                            editText.selectAll();
                            editText.addTextChangedListener(this);

                            currentLetter = lastChar.toUpperCase();
                            toNextTile();
                        }else {
                            // An emptied field clears currentLetter and sets isCancelDel, so the
                            // key listener passes on the following delete event instead of erasing
                            // or stepping back again.
                            currentLetter = "";
                            editText.selectAll();
                            editText.addTextChangedListener(this);
                            AppUtility.logD("textchanged", "0");
                            isCancelDel = true;
                        }
                }
            }

        }

    }

}
