/*
 * Holds a player name and score with no setters, and shares the Result type with ResultItem.
 */
package com.caltevio.gr8ctz.model;

public class PlayerItem implements Result {

    private String mPlayer;
    private int mScore;

    public PlayerItem(String player, int score) {
        mPlayer = player;
        mScore = score;
    }

    public String getPlayer() {
        return mPlayer;
    }

    public int getScore() {
        return mScore;
    }
}
