/*
 * Holds one finished game's results (both move lists, both scores, the player's statistics, who
 * started, the opponent's intelligence level and the dictionary index) in a form that both Gson
 * and Java serialization can store. Most fields are final; only the best move word and the
 * checksum can change after construction.
 */
package com.quanerex.scrabble.classicwords;

import com.android.movegenerator.MovePicker;
import com.android.movegenerator.Word;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Bundles information garnered after game over, to be persisted via serialization.
 */
public class GameOverData implements Serializable {
    /**
     * Single-letter Gson keys keep the stored JSON short; changing a letter means JSON written
     * with the old key no longer fills this field.
     */
    @SerializedName("a")
    private final List<Word> allMovesByPlayerOrP1;
    @SerializedName("b")
    private final List<Word> allMovesByDroidOrP2;
    @SerializedName("c")
    private final boolean   playerWon;
    @SerializedName("d")
    private final int       playerScore;
    @SerializedName("e")
    private final int       droidScore;
    @SerializedName("f")
    private final int       playerMoveCount;
    @SerializedName("g")
    private final int       playerNbBingo;
    @SerializedName("h")
    private final int       playerBestMoveScore;
    @SerializedName("i")
    private String          playerBestMoveWord;
    @SerializedName("j")
    private final boolean   playerFirst;
    @SerializedName("k")
    private final MovePicker.Intelligence droidIntel;
    @SerializedName("l")
    private final int       dictId;

    /**
     * The constructor leaves this at 0; it is set only through setChecksum.
     */
    @SerializedName("m")
    private int              checksum;

    /**
     * The lists are stored as passed, without copying, so later changes by the caller show up
     * here. nbMoves, nbBingo, bestMoveScore and bestMoveWord describe the player only, and
     * plyIntel is stored as the droid's intelligence.
     */
    GameOverData(List<Word> allPlayerMoves,
                 List<Word> allDroidMoves,
                 boolean    playerWon,
                 int        playerScore,
                 int        droidScore,
                 int        nbMoves,
                 int        nbBingo,
                 int        bestMoveScore,
                 String     bestMoveWord,
                 boolean    playerFirst,
                 MovePicker.Intelligence plyIntel,
                 int        dictId) {
        this.allMovesByPlayerOrP1 = allPlayerMoves;
        this.allMovesByDroidOrP2 = allDroidMoves;
        this.playerWon = playerWon;
        this.playerScore = playerScore;
        this.droidScore = droidScore;
        this.playerMoveCount = nbMoves;
        this.playerNbBingo = nbBingo;
        this.playerBestMoveScore = bestMoveScore;
        this.playerBestMoveWord = bestMoveWord;
        this.playerFirst = playerFirst;
        this.droidIntel = plyIntel;
        this.dictId = dictId;
    }

    public List<Word> getAllMovesByDroidOrP2() {
        return this.allMovesByDroidOrP2;
    }

    public List<Word> getAllMovesByPlayerOrP1() {
        return this.allMovesByPlayerOrP1;
    }

    public int getChecksum()  { return this.checksum; }

    public int getDictId() {
        return this.dictId;
    }

    public MovePicker.Intelligence getDroidIntel() { return this.droidIntel; }

    public int getDroidScore() { return this.droidScore; }

    public int getPlayerBestMoveScore() {
        return this.playerBestMoveScore;
    }

    public String getPlayerBestMoveWord() {
        return this.playerBestMoveWord;
    }

    public boolean getPlayerFirst() {
        return this.playerFirst;
    }

    public int getPlayerMoveCount() {
        return this.playerMoveCount;
    }

    public int getPlayerNbBingo() { return this.playerNbBingo; }

    public int getPlayerScore() { return this.playerScore; }

    public boolean isPlayerWon() {
        return this.playerWon;
    }

    public void setChecksum(int checksum) { this.checksum = checksum; }

    public void setPlayerBestMoveWord(String word) {
        this.playerBestMoveWord = word;
    }
}
