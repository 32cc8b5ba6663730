/*
 * Parses one puzzle's leaderboard from JSON. It reads the puzzle id, title, date and leaderboard
 * type as strings. It then builds a list of Player objects from the "players" array. The public
 * constants name the JSON keys the constructor reads, and the static getters return those key
 * names.
 */
package com.galretec.ttskompas.model;

import com.radyalabs.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardTTS {

    /**
     * These constants are the JSON key names read by the JSON constructor; changing one changes
     * which key is parsed.
     */
    public static  final String TTS_INDEX = "tts_id";
    public static  final String TTS_JUDUL = "tts_judul";
    public static  final String TTS_DATE = "date";
    public static  final String TTS_TYPE = "leaderboardtype";
    public static  final String TTS_PLAYERS = "players";

    private String tts_id;
    private String tts_judul;
    private String date;
    private String leaderboardtype;
    private List<Player> players;

    public LeaderboardTTS(JSONObject json) {
        tts_id = json.getString(TTS_INDEX);
        tts_judul = json.getString(TTS_JUDUL);
        date = json.getString(TTS_DATE);
        leaderboardtype = json.getString(TTS_TYPE);
        players = new ArrayList<Player>();
        // Without a "players" key the list stays empty rather than null.
        if (json.has(TTS_PLAYERS)) {
            com.radyalabs.json.JSONArray arrayData = json.getJSONArray(TTS_PLAYERS);
            if (arrayData != null) {
                for (int i = 0; i < arrayData.length(); i++) {
                    Player p = new Player(arrayData.getJSONObject(i));
                    players.add(p);
                }
            }
        }
    }

    /**
     * Assigns nothing, so every field, including players, is null for an instance made this way.
     */
    public LeaderboardTTS(){

    }

    /**
     * Static: returns the key name "tts_id" itself, not any instance's id; use getTts_id for the
     * parsed value.
     */
    public static String getTtsIndex() {
        return TTS_INDEX;
    }

    public static String getTtsJudul() {
        return TTS_JUDUL;
    }

    public static String getTtsDate() {
        return TTS_DATE;
    }

    public static String getTtsType() {
        return TTS_TYPE;
    }

    public static String getTtsPlayers() {
        return TTS_PLAYERS;
    }

    public String getTts_id() {
        return tts_id;
    }

    public String getTts_judul() {
        return tts_judul;
    }

    public String getDate() {
        return date;
    }

    public String getLeaderboardtype() {
        return leaderboardtype;
    }

    /**
     * Returns the internal list itself, or null for an instance built with the no-argument
     * constructor.
     */
    public List<Player> getPlayers() {
        return players;
    }
}
