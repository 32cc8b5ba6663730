/*
 * Drives the crossword grid in board, indexed board[column][row], with null for cells outside
 * every word. It tracks the focused Tile and the one Soal whose cells are highlighted
 * (prevHighlighted), and reports focus and active-clue changes to GameActivity. Tiles call back
 * into it from their listeners, so its highlight, focus and switchType calls arrive in response to
 * taps and typing. It also checks, reveals, erases, saves, restores and disables the letters
 * across the whole board.
 */
package com.galretec.ttskompas.tts;

import com.galretec.ttskompas.screen.GameActivity;
import com.radyalabs.irfan.util.AppUtility;
import com.radyalabs.json.JSONArray;
import com.radyalabs.json.JSONObject;

import java.util.ArrayList;

public class BoardControl {
    /**
     * Assigned from outside this class; every method dereferences it, so it must be set before any
     * other call.
     */
    public Tile[][] board;
    public Tile focusedTile;
    /**
     * Only the last highlighted Soal is kept, and clearHighlight resets exactly its cells, so
     * callers clear before drawing a new highlight, as switchType does.
     */
    private Soal prevHighlighted;

    private GameActivity gameActivity;

    public BoardControl(GameActivity activity) {
        gameActivity = activity;
    }

    /**
     * setFocusedTile runs before prevHighlighted changes, so the activity is handed the Soal
     * highlighted before this move. prevHighlighted is then pointed at the tile's word in the
     * given direction without repainting it, so a later clearHighlight resets that word.
     */
    public void focusBoard(int col,int row, Tile.TileType type) {
        AppUtility.logD("next",col+" - "+row);
        setFocusedTile(board[col][row]);
        focusedTile.setSelection(type);
        focusedTile.requestFocus();
        if(type == Tile.TileType.mendatar) {
            prevHighlighted = focusedTile.getSoalMendatar();
        }else {
            prevHighlighted = focusedTile.getSoalMenurun();
        }
    }


    public void scrollBoard() {
        gameActivity.scrollBoard(focusedTile);
    }

    /**
     * Paints the word's cells along the first index and sets their selection, starting at (Column,
     * Row); e.g. Column 2, Row 5, Answer "KATA" covers board[2..5][5]. Every covered cell must be
     * in range and non-null.
     */
    public void highlightMendatar(Soal soal) {
        for (int i = 0; i < soal.Answer.length(); i++) {
            board[soal.Column + i][soal.Row].setActive(true);
            board[soal.Column + i][soal.Row].setSelection(Tile.TileType.mendatar);
        }
        prevHighlighted = soal;
    }

    /**
     * Same walk along the second index: Column 2, Row 5, "KATA" covers board[2][5..8].
     */
    public void highlightMenurun(Soal soal) {
       for (int i = 0; i < soal.Answer.length(); i++) {
            board[soal.Column][soal.Row + i].setActive(true);
           board[soal.Column][soal.Row + i].setSelection(Tile.TileType.menurun);
       }
        prevHighlighted = soal;
    }

    /**
     * The axis comes from the Soal's tipeSoal, not from any tile. With nothing highlighted it does
     * nothing, and because it nulls prevHighlighted a second call also does nothing.
     */
    public void clearHighlight() {
        if (prevHighlighted != null) {
            for (int i = 0; i < prevHighlighted.Answer.length(); i++) {
                if (prevHighlighted.tipeSoal == Soal.TipeSoal.mendatar){
                    board[prevHighlighted.Column + i][prevHighlighted.Row].setActive(false);

                }else {
                    board[prevHighlighted.Column][prevHighlighted.Row + i].setActive(false);

                }
            }
            prevHighlighted =null;
        }
    }

    /**
     * Only crossing tiles (type both) switch. Highlighting rewrites the selection of every cell in
     * the new word, which flips the focused tile's selection when it lies in that word.
     * setSelected then repaints it after the highlight painted it as merely active, and the
     * activity gets the new word.
     */
    public void switchType() {
        if (focusedTile != null) {
            if (focusedTile.getType() == Tile.TileType.both) {
                clearHighlight();
                focusedTile.requestFocus();
                if (focusedTile.getSelection() == Tile.TileType.mendatar) {
                    highlightMenurun(focusedTile.getSoalMenurun());
                    focusedTile.setSelected();
                    gameActivity.setActiveSoal(prevHighlighted);

                } else {
                    highlightMendatar(focusedTile.getSoalMendatar());
                    focusedTile.setSelected();
                    gameActivity.setActiveSoal(prevHighlighted);
                }
            }
        }
    }

    public void setFocusedTile(Tile tile) {
        focusedTile = tile;
        gameActivity.setActiveSoal(prevHighlighted);
    }

    /**
     * Compares every non-null tile ignoring case and colours each one, with no early exit, so all
     * wrong tiles are marked. Returns true only if every tile matches, and also for a board with
     * no tiles.
     */
    public boolean cekJawaban() {
        boolean isPass = true;
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board[i].length; j++) {
                Tile currTile = board[i][j];
                if (currTile != null) {
                    if (!currTile.getLetter().equalsIgnoreCase(currTile.getAnswerLetter())) {
                        isPass = false;
                        currTile.markFalse();
                        AppUtility.logD("false",currTile.getLetter()+" - "+currTile.getAnswerLetter());
                    } else {
                        currTile.markTrue();
                        AppUtility.logD("true",currTile.getLetter()+" - "+currTile.getAnswerLetter());
                    }
                }
            }
        }
        return isPass;
    }

    public void showJawaban() {
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board[i].length; j++) {
                Tile currTile = board[i][j];
                if (currTile != null) {
                    currTile.revealJawaban();
                }
            }
        }
    }

    public void eraseJawaban() {
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board[i].length; j++) {
                Tile currTile = board[i][j];
                if (currTile != null) {
                    currTile.eraseJawaban();
                }
            }
        }
    }

    /**
     * Builds one string per column in row order, with '-' for a null cell or a tile whose letter
     * is empty or a space; e.g. a column holding "A", blank and null gives "A--", and the result
     * is {"record":["A--",...]}.
     */
    public String getRecordJawaban() {
        JSONObject json = new JSONObject();
        ArrayList<String> result = new ArrayList<String>();

        for (int i = 0; i < board.length; i++) {
            String colRecord = "";
            for (int j = 0; j < board[i].length; j++) {
                Tile currTile = board[i][j];
                if (currTile != null) {
                    // A blank or a space counts as an empty cell.
                    if (currTile.getLetter().equals("") || currTile.getLetter().equals(" ")) {
                        colRecord += "-";
                    }
                    else {
                        colRecord += currTile.getLetter();
                    }
                } else {
                    colRecord += "-";
                }
            }
            result.add(colRecord);
        }
        json.put("record", result);
        return json.toString();
    }

    /**
     * Reverses getRecordJawaban: string i holds column i and its character j holds row j, and '-'
     * leaves that cell untouched. It needs at least as many strings as columns, each at least as
     * long as its column, and a non-null tile under every other character, as a saved record has.
     * The watcher is off during setLetter so a restored letter does not move focus on.
     */
    public void loadJawaban(String content) {
        JSONObject json = new JSONObject(content);
        JSONArray record = json.getJSONArray("record");
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board[i].length; j++) {
                String colRecord = record.getString(i);
                if (colRecord.charAt(j) != '-') {
                    board[i][j].setTextWatcherActive(false);
                    board[i][j].setLetter(""+colRecord.charAt(j));
                    board[i][j].setTextWatcherActive(true);
                }
            }
        }
    }

    /**
     * Tile.setEnabled(false) sets its lock, so the tile's focus, tap and text-change handlers stop
     * reacting; null cells are skipped.
     */
    public void disableBoard(){
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board[i].length; j++) {
                Tile currTile = board[i][j];
                if (currTile != null) {
                   currTile.setEnabled(false);
                    currTile.setFocusable(false);

                }
            }
        }
    }

}
