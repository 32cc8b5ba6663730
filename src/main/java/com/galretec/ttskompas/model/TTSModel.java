/*
 * Holds one puzzle: the fields parsed from a server JSON object, each mirrored by an ActiveAndroid
 * column in "tts", plus a list of questions that is not persisted. The JSON constructor makes an
 * unsaved row, while the empty constructor is the one ActiveAndroid uses to rebuild rows on a
 * load. Callers fill the questions through setQuestions after parsing, and they save the questions
 * and the puzzle themselves.
 */
package com.galretec.ttskompas.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.radyalabs.json.JSONObject;

import java.util.List;

/**
 * One puzzle as the server describes it. ActiveAndroid keeps it in table "tts"; the questions are
 * not a column, they are stored in "question" under the puzzle id and attached again after a load.
 */
@Table(name = "tts")
public class TTSModel extends Model {

    /**
     * The id the client keys the puzzle by. GetDetailTTS overwrites "id" with the requested id
     * before parsing, so this matches the key the questions are stored under.
     */
    @Column(name = "ttsid")
    private String ID;
    /**
     * Read from "id_tts" independently of ID; either one may be null when its key is absent.
     */
    @Column(name = "id_tts")
    private String id_tts;
    @Column(name = "judul")
    private String judul;
    @Column(name = "date_of_publish")
    private String date_of_publish;
    /**
     * Counts arrive and are kept as strings, so a caller doing arithmetic on them must parse them
     * first.
     */
    @Column(name = "download_count")
    private String download_count;
    @Column(name = "rating_count1mudah")
    private String rating_count1mudah;
    @Column(name = "rating_count2biasa")
    private String rating_count2biasa;
    @Column(name = "rating_count3sulit")
    private String rating_count3sulit;
    @Column(name = "promo_desc")
    private String promo_desc;
    @Column(name = "background")
    private String background;
    @Column(name = "grid")
    private String grid;
    @Column(name = "skema_detail")
    private String skema_detail;
    @Column(name = "mendatar")
    private String mendatar;
    @Column(name = "menurun")
    private String menurun;

    private List<Question> questions;

    public TTSModel() {
        super();
    }

    /**
     * Builds an unsaved puzzle; a key the list replies leave out stays null.
     */
    public TTSModel(JSONObject json) {
        // super() runs implicitly, so the row starts unsaved, just like one made with new
        // TTSModel().
        ID = get(json, "id");
        id_tts = get(json, "id_tts");
        judul = get(json, "judul");
        date_of_publish = get(json, "date_of_publish");
        download_count = get(json, "download_count");
        rating_count1mudah = get(json, "rating_count1mudah");
        rating_count2biasa = get(json, "rating_count2biasa");
        rating_count3sulit = get(json, "rating_count3sulit");
        promo_desc = get(json, "promo_desc");
        background = get(json, "background");
        grid = get(json, "grid");
        skema_detail = get(json, "skema_detail");
        mendatar = get(json, "mendatar");
        menurun = get(json, "menurun");
    }

    /**
     * has() guards each key, so an absent key gives null instead of an exception. For example,
     * {"judul":"Pekan"} gives judul "Pekan" and grid null.
     */
    private static String get(JSONObject json, String key) {
        return json.has(key) ? json.getString(key) : null;
    }

    public String getID() {
        return ID;
    }

    public String getId_tts() {
        return id_tts;
    }

    public String getJudul() {
        return judul;
    }

    public String getDate_of_publish() {
        return date_of_publish;
    }

    public String getDownload_count() {
        return download_count;
    }

    public String getRating_count1mudah() {
        return rating_count1mudah;
    }

    public String getRating_count2biasa() {
        return rating_count2biasa;
    }

    public String getRating_count3sulit() {
        return rating_count3sulit;
    }

    public String getPromo_desc() {
        return promo_desc;
    }

    public String getBackground() {
        return background;
    }

    public String getGrid() {
        return grid;
    }

    public String getSkema_detail() {
        return skema_detail;
    }

    public String getMendatar() {
        return mendatar;
    }

    public String getMenurun() {
        return menurun;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    /**
     * Keeps the list it is given rather than a copy, so later changes made to that list show here.
     */
    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }
}
