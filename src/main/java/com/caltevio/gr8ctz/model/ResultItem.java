/*
 * Parses one game result from a JSON object and formats it for display. The constructor reads
 * every key named in Data and throws JSONException when one is missing. In multiplayer, the
 * getters add the scoring player to the correct city, pair each guess with a player and show
 * negative scores as zero.
 */
package com.caltevio.gr8ctz.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultItem implements Result {

    public static final class Data {

        public static final String CORRECT_CITY = "correct";
        public static final String GUESSED_CITIES = "guessed";
        public static final String PLAYERS = "players";
        public static final String POSITION_LAT = "lat";
        public static final String POSITION_LON = "lon";
        public static final String SCORE = "score";
        public static final String TIME = "time";
    }

    private String mCorrectCity;
    private ArrayList<String> mGuessedCities;
    private ArrayList<String> mPlayers;
    private double mPositionLat;
    private double mPositionLon;
    private int mScore;
    private int mTime;

    private boolean mIsMultiplayer;

    public ResultItem(JSONObject item, boolean isMultiplayer) throws JSONException {
        mCorrectCity = item.getString(Data.CORRECT_CITY);
        mPositionLat = item.getDouble(Data.POSITION_LAT);
        mPositionLon = item.getDouble(Data.POSITION_LON);
        mScore = item.getInt(Data.SCORE);
        mTime = item.getInt(Data.TIME);

        mIsMultiplayer = isMultiplayer;

        JSONArray array = item.getJSONArray(Data.GUESSED_CITIES);
        mGuessedCities = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            mGuessedCities.add(array.getString(i));
        }

        array = item.getJSONArray(Data.PLAYERS);
        mPlayers = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            mPlayers.add(array.getString(i));
        }
    }

    public String getCorrectCity() {
        // In multiplayer with a positive score, the last players entry is appended, so players
        // [P1, P2] give Paris — P2; players must not be empty here.
        if (mIsMultiplayer && mScore > 0) {
            return mCorrectCity + " — " + mPlayers.get(mPlayers.size() - 1);
        }

        return mCorrectCity;
    }

    public String getGuessedCities() {
        StringBuilder stringBuilder = new StringBuilder();

        // Builds an HTML fragment of guesses, each ending in <br/>, and leaves out guesses equal
        // to the correct city. In multiplayer, guess i is paired with players entry i, so guessed
        // [Rome, Paris], correct Paris and players [P1, P2] give Rome — P1<br/>.
        for (int i = 0; i < mGuessedCities.size(); i++) {
            if (!mGuessedCities.get(i).equals(mCorrectCity)) {
                stringBuilder.append(mGuessedCities.get(i));

                if (mIsMultiplayer) {
                    stringBuilder.append(" — ");
                    stringBuilder.append(mPlayers.get(i));
                }

                stringBuilder.append("<br/>");
            }
        }

        return stringBuilder.toString();
    }

    public double getPositionLat() {
        return mPositionLat;
    }

    public double getPositionLon() {
        return mPositionLon;
    }

    public int getScore() {
        // Only multiplayer results clamp a negative score to zero; single-player scores are
        // returned as stored.
        return mIsMultiplayer && mScore < 0 ? 0 : mScore;
    }

    public String getTime() {
        // Integer division and remainder by 60 split the value, so 125 gives 2" 5'.
        return mTime / 60 + "\" " + mTime % 60 + "'";
    }
}
