/*
 * Builds a leaderboard, meaning a type string plus a list of Player objects, from JSON. Each
 * element of the "players" array is handed to the Player constructor.
 */
package com.galretec.ttskompas.model;

import com.radyalabs.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardPlayer {

    private String leaderboardtype;
    /**
     * Never null after either constructor; it is an empty list when the JSON has no usable
     * "players" array.
     */
    private List<Player> players;

    public LeaderboardPlayer(JSONObject json) {

        leaderboardtype = json.getString("leaderboardtype");
        players = new ArrayList<Player>();
        if (json.has("players")) {
            com.radyalabs.json.JSONArray arrayData = json.getJSONArray("players");
            if (arrayData != null) {
                for (int i = 0; i < arrayData.length(); i++) {
                    Player p = new Player(arrayData.getJSONObject(i));
                    players.add(p);
                }
            }
        }
    }

    public LeaderboardPlayer(){
        leaderboardtype = "";
        players = new ArrayList<Player>();
    }


    public String getLeaderboardtype() {
        return leaderboardtype;
    }

    /**
     * Returns the internal list itself, so changes made through it alter this leaderboard.
     */
    public List<Player> getPlayers() {
        return players;
    }
}
