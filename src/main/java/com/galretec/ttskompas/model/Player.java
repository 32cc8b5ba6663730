/*
 * Holds one leaderboard row parsed from JSON. Each value is kept as a String, including rank and
 * score, so any sorting or maths must parse them first.
 */
package com.galretec.ttskompas.model;

import com.radyalabs.json.JSONObject;

public class Player {

    private String rank;
    private String id_players;
    private String nama;
    private String score;
    private String count;
    private String avg_time;


    public Player(JSONObject json) {

        rank = json.getString("rank");
        id_players = json.getString("id_players");
        nama = json.getString("nama");
        score = json.getString("score");
        count = json.getString("count");
        // The JSON key is "avg_time_of_played", not "avg_time", so renaming the field does not
        // change which key is read.
        avg_time = json.getString("avg_time_of_played");
    }

    public String getRank() {
        return rank;
    }

    public String getId_players() {
        return id_players;
    }

    public String getNama() {
        return nama;
    }

    public String getScore() {
        return score;
    }

    public String getCount() {
        return count;
    }

    public String getAvg_time() {
        return avg_time;
    }
}
