package com.quanerex.scrabble.classicwords;

import com.quanerex.scrabble.util.MyBaseActivity;

/**
 * The game screen.
 */
public class GameActivity extends MyBaseActivity {

    private String gameId = "";

    public String getScreenName() {
        return "game";
    }

    public String getGameId() {
        return gameId;
    }
}
