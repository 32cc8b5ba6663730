/*
 * Stores crossword questions as rows of the ActiveAndroid "question" table. A question is built
 * either empty for the ORM or from one JSON question object plus the id of the puzzle it belongs
 * to. Every column is a String, including points and hit. The getters and setters change only the
 * in-memory fields; nothing here saves a row, so Model's save has to be called to persist a
 * change.
 */
package com.galretec.ttskompas.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.radyalabs.json.JSONObject;

@Table(name = "question")
public class Question extends Model {

    public static final String COLUMN_TTSDATA = "ttsdata";
    public static final String COLUMN_ID_QUEST_TTS = "id_quest_tts";
    public static final String COLUMN_PERTANYAAN = "pertanyaan";
    public static final String COLUMN_JAWABAN = "jawaban";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_KATEGORI = "kategori";
    public static final String COLUMN_TAGS= "tags";
    public static final String COLUMN_KESULITAN = "kesulitan";
    public static final String COLUMN_ID_PACKAGE = "id_package";
    public static final String COLUMN_POINTS = "points";
    public static final String COLUMN_HIT = "hit";

    /**
     * Holds the puzzle id passed to the JSON constructor; it is exposed as getIDtts and setIDtts,
     * not under its own name.
     */
    @Column(name = "ttsdata")
    private String ttsData;
    @Column(name = "id_quest_tts")
    private String id_quest_tts;
    @Column(name = "pertanyaan")
    private String pertanyaan;
    @Column(name = "jawaban")
    private String jawaban;
    @Column(name = "image")
    private String image;
    @Column(name = "kategori")
    private String kategori;
    @Column(name = "tags")
    private String tags;
    @Column(name = "kesulitan")
    private String kesulitan;
    @Column(name = "id_package")
    private String id_package;
    @Column(name = "points")
    private String points;
    @Column(name = "hit")
    private String hit;


    /**
     * ActiveAndroid needs this no-argument constructor to create instances when it loads rows from
     * the table.
     */
    public Question() {
        super();
    }

    /**
     * The puzzle id is a separate argument because it is not read from the question JSON; all
     * other columns come from the JSON keys of the same names.
     */
    public Question(JSONObject json, String IDtts) {

        ttsData = IDtts;
        id_quest_tts = json.getString("id_quest_tts");
        pertanyaan =  json.getString("pertanyaan");
        jawaban =  json.getString("jawaban");
        image =  json.getString("image");
        kategori =  json.getString("kategori");
        tags =  json.getString("tags");
        kesulitan =  json.getString("kesulitan");
        id_package =  json.getString("id_package");
        // Kept as text, so a JSON value for points becomes a String and must be parsed before any
        // sum.
        points =  json.getString("points");
        hit =  json.getString("hit");
    }

    public String getId_quest_tts() {
        return id_quest_tts;
    }

    public String getPertanyaan() {
        return pertanyaan;
    }

    public String getJawaban() {
        return jawaban;
    }

    public String getImage() {
        return image;
    }

    public String getKategori() {
        return kategori;
    }

    public String getTags() {
        return tags;
    }

    public String getKesulitan() {
        return kesulitan;
    }

    public String getId_package() {
        return id_package;
    }

    public String getPoints() {
        return points;
    }

    public String getHit() {
        return hit;
    }

    public void setId_quest_tts(String id_quest_tts) {
        this.id_quest_tts = id_quest_tts;
    }

    public void setPertanyaan(String pertanyaan) {
        this.pertanyaan = pertanyaan;
    }

    public void setJawaban(String jawaban) {
        this.jawaban = jawaban;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setKategori(String kategori) {
        this.kategori = kategori;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setKesulitan(String kesulitan) {
        this.kesulitan = kesulitan;
    }

    public void setId_package(String id_package) {
        this.id_package = id_package;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setHit(String hit) {
        this.hit = hit;
    }

    public String getIDtts() {
        return ttsData;
    }

    /**
     * The puzzle-id column is the one other field with a setter that does not follow its own name;
     * assigning here changes only memory until the row is saved.
     */
    public void setIDtts(String iDtts) {
        this.ttsData = iDtts;
    }

}
