/*
 * Records how a solo game ended together with the letters left on one rack, built either from the
 * player's LetterView rack or from the droid's rack string. The type and the rack are fixed when
 * the object is built; the three scores are filled in afterwards through setters and stay 0 until
 * set.
 */
package com.quanerex.scrabble.util;

import com.quanerex.scrabble.classicwords.LetterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Why a solo game ended and the leftover rack whose value moves from one side to the other.
 * The scores are the ones before the bonus moves.
 */
public class GameFinalMoveBonus {

    public enum BonusType {
        DROID_HAS_FINISHED, PLAYER_HAS_FINISHED, FOUR_TURN_NO_MOVE
    }

    private final BonusType type;
    /**
     * Letters are kept in rack order, and getRack returns this same list rather than a copy.
     */
    private final List<Character> rack = new ArrayList<>();
    private int playerScore;
    private int droidScore;
    /**
     * Set only by the caller; nothing here derives it from the rack.
     */
    private int bonusScore;

    private GameFinalMoveBonus(BonusType type) {
        this.type = type;
    }

    /** Empty rack slots (null) are skipped. */
    public static GameFinalMoveBonus constructFromPlayerRack(BonusType type, List<LetterView> playerRack) {
        GameFinalMoveBonus bonus = new GameFinalMoveBonus(type);
        for (LetterView letterView : playerRack) {
            if (letterView != null) {
                bonus.rack.add(letterView.getLetter());
            }
        }
        return bonus;
    }

    public static GameFinalMoveBonus constructFromDroidRack(BonusType type, String droidRack) {
        GameFinalMoveBonus bonus = new GameFinalMoveBonus(type);
        // Every character of the string is taken, with nothing skipped, whereas the player's rack
        // drops its null slots.
        for (int i = 0; i < droidRack.length(); i++) {
            bonus.rack.add(droidRack.charAt(i));
        }
        return bonus;
    }

    public BonusType getType() {
        return type;
    }

    public List<Character> getRack() {
        return rack;
    }

    public int getPlayerScore() {
        return playerScore;
    }

    public void setPlayerScore(int playerScore) {
        this.playerScore = playerScore;
    }

    public int getDroidScore() {
        return droidScore;
    }

    public void setDroidScore(int droidScore) {
        this.droidScore = droidScore;
    }

    public int getBonusScore() {
        return bonusScore;
    }

    public void setBonusScore(int bonusScore) {
        this.bonusScore = bonusScore;
    }
}
