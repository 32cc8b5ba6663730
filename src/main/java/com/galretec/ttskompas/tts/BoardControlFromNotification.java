/*
 * Manages a crossword grid of TileFromNotification cells for GameActivityFromNotificationBar,
 * indexed board[column][row], with null for cells outside every word. It keeps the focused tile
 * and a single highlighted Soal in prevHighlighted. clearHighlight uses that Soal's position,
 * length and tipeSoal to reset exactly the cells it painted, so highlights are cleared before new
 * ones are drawn. Focus and active-clue changes go to the activity, and whole-board passes check,
 * reveal, erase, serialise, restore and disable the tiles.
 */
package com.galretec.ttskompas.tts;

import com.galretec.ttskompas.screen.GameActivityFromNotificationBar;
import com.radyalabs.irfan.util.AppUtility;
import com.radyalabs.json.JSONArray;
import com.radyalabs.json.JSONObject;

import java.util.ArrayList;

public class BoardControlFromNotification {
    /**
     * Assigned from outside; every method dereferences it, so it must be set first.
     */
    public TileFromNotification[][] board;
    public TileFromNotification focusedTile;
    private Soal prevHighlighted;

    private GameActivityFromNotificationBar gameActivity;

    public BoardControlFromNotification(GameActivityFromNotificationBar activity) {
        gameActivity = activity;
    }

    /**
     * The activity is told the previously highlighted Soal, because setFocusedTile runs before
     * prevHighlighted changes. prevHighlighted then points at the tile's word in the given
     * direction with no repaint, so the next clearHighlight resets that word.
     */
    public void focusBoard(int col,int row, TileFromNotification.TileType type) {
        AppUtility.logD("next",col+" - "+row);
        setFocusedTile(board[col][row]);
        focusedTile.setSelection(type);
        focusedTile.requestFocus();
        if(type == TileFromNotification.TileType.mendatar) {
            prevHighlighted = focusedTile.getSoalMendatar();
        }else {
            prevHighlighted = focusedTile.getSoalMenurun();
        }
    }


    public void scrollBoard() {
        gameActivity.scrollBoard(focusedTile);
    }

    /**
     * Walks the first index from (Column, Row) for Answer.length() cells; e.g. Column 0, Row 3,
     * "RUMAH" touches board[0..4][3]. Each of those cells must be in range and non-null.
     */
    public void highlightMendatar(Soal soal) {
        for (int i = 0; i < soal.Answer.length(); i++) {
            board[soal.Column + i][soal.Row].setActive(true);
            board[soal.Column + i][soal.Row].setSelection(TileFromNotification.TileType.mendatar);
        }
        prevHighlighted = soal;
    }

    /**
     * Walks the second index instead: Column 0, Row 3, "RUMAH" touches board[0][3..7].
     */
    public void highlightMenurun(Soal soal) {
        for (int i = 0; i < soal.Answer.length(); i++) {
            board[soal.Column][soal.Row + i].setActive(true);
            board[soal.Column][soal.Row + i].setSelection(TileFromNotification.TileType.menurun);
        }
        prevHighlighted = soal;
    }

    /**
     * Chooses the axis from tipeSoal. With nothing highlighted it returns at once, and it nulls
     * prevHighlighted, so repeated calls do nothing.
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
     * Acts only on a focused crossing tile (type both). The old word is cleared, and the word in
     * the direction other than the tile's current selection is highlighted. The tile is then
     * repainted as selected, and that word, now in prevHighlighted, is sent to the activity.
     */
    public void switchType() {
        if (focusedTile != null) {
            if (focusedTile.getType() == TileFromNotification.TileType.both) {
                clearHighlight();
                focusedTile.requestFocus();
                if (focusedTile.getSelection() == TileFromNotification.TileType.mendatar) {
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

    /**
     * Reports whatever prevHighlighted holds at this moment, which may be null after
     * clearHighlight.
     */
    public void setFocusedTile(TileFromNotification tile) {
        focusedTile = tile;
        gameActivity.setActiveSoal(prevHighlighted);
    }

    /**
     * Every non-null tile is compared ignoring case and coloured, with no early exit, so all wrong
     * tiles are marked. Returns true only when none differ, and true for a board with no tiles.
     */
    public boolean cekJawaban() {
        boolean isPass = true;
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board[i].length; j++) {
                TileFromNotification currTile = board[i][j];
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

    /**
     * Delegates to every non-null tile; null cells are skipped.
     */
    public void showJawaban() {
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board[i].length; j++) {
                TileFromNotification currTile = board[i][j];
                if (currTile != null) {
                    currTile.revealJawaban();
                }
            }
        }
    }

    /**
     * Delegates to every non-null tile; null cells are skipped.
     */
    public void eraseJawaban() {
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board[i].length; j++) {
                TileFromNotification currTile = board[i][j];
                if (currTile != null) {
                    currTile.eraseJawaban();
                }
            }
        }
    }

    /**
     * Produces one string per column in row order, writing '-' for a null cell or a tile whose
     * letter is empty or a space; e.g. letters "B", " ", null become "B--" inside
     * {"record":[...]}.
     */
    public String getRecordJawaban() {
        JSONObject json = new JSONObject();
        ArrayList<String> result = new ArrayList<String>();

        for (int i = 0; i < board.length; i++) {
            String colRecord = "";
            for (int j = 0; j < board[i].length; j++) {
                TileFromNotification currTile = board[i][j];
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
     * Index i picks the column string and j its character, and '-' skips the cell. Needs at least
     * board.length strings, each at least as long as its column, and a non-null tile under every
     * other character, as a record written by getRecordJawaban has. The tile's text watcher is
     * switched off around setLetter and on again after it.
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
     * Each non-null tile is disabled and made unfocusable.
     */
    public void disableBoard(){
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board[i].length; j++) {
                TileFromNotification currTile = board[i][j];
                if (currTile != null) {
                    currTile.setEnabled(false);
                    currTile.setFocusable(false);

                }
            }
        }
    }

}
