/*
 * Stores one row per downloaded puzzle in the ActiveAndroid table "ttsdb": the puzzle id, a
 * reference to its TTSModel row and the player's progress. Entries are looked up by ttsid and
 * filtered on visible, so hiding an entry keeps its progress for a later return.
 */
package com.galretec.ttskompas.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A downloaded puzzle and its play state: the answers as getRecordJawaban writes them, the trials,
 * the time and the mode. A hidden entry (visible false) stays in the table.
 */
@Table(name = "ttsdb")
public class TTSDBModel extends Model {

    /**
     * The puzzle id string, the same value that Question rows are queried by through their ttsdata
     * column.
     */
    @Column(name = "ttsid")
    private String ID;
    /**
     * True by default, so a newly made entry is listed without a separate setVisible call.
     */
    @Column(name = "visible")
    private boolean visible = true;
    /**
     * A Model-typed column, which ActiveAndroid stores as the id of the related row; the TTSModel
     * must therefore be saved before this entry.
     */
    @Column(name = "detail")
    private TTSModel detail;
    @Column(name = "trial")
    private int trial;
    @Column(name = "complete")
    private boolean complete;
    /**
     * Starts as an empty string rather than null, so a fresh entry reads as having no answers.
     */
    @Column(name = "jawaban")
    private String jawaban = "";
    @Column(name = "time_record")
    private int time_record;
    @Column(name = "mode")
    private String mode;

    public TTSDBModel() {
        super();
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * There is no getter for this field; visibility is read through queries on the "visible"
     * column.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public TTSModel getDetail() {
        return detail;
    }

    public void setDetail(TTSModel detail) {
        this.detail = detail;
    }

    public int getTrial() {
        return trial;
    }

    public void setTrial(int trial) {
        this.trial = trial;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public String getJawaban() {
        return jawaban;
    }

    public void setJawaban(String jawaban) {
        this.jawaban = jawaban;
    }

    public int getTime_record() {
        return time_record;
    }

    public void setTime_record(int time_record) {
        this.time_record = time_record;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
