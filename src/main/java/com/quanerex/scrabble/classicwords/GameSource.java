/*
 * Holds a finished game's record: both move lists, the scores, the player's move and bingo counts,
 * the best play, who moved first, the difficulty and the dictionary id. It is Serializable, and
 * its fields carry one-letter Gson keys, so the stored form depends on those keys and not on the
 * Java field names. Most values are fixed when the object is built. bestWord can be replaced
 * later, and currentIndex is set separately, starting at 0 because the constructor leaves it
 * unset.
 */
package com.quanerex.scrabble.classicwords;

import com.google.gson.annotations.SerializedName;

import app.scrabble.ComputerPlayer;
import app.scrabble.Move;

import java.io.Serializable;
import java.util.List;

public class GameSource implements Serializable {
	/**
	 * Changing any of these one-letter keys stops records saved with the old key from restoring
	 * that field. Renaming the Java field does not have that effect.
	 */
	@SerializedName("a")
	private final List<Move> playerMoves;
	@SerializedName("b")
	private final List<Move> droidMoves;
	@SerializedName("c")
	private final boolean won;
	@SerializedName("d")
	private final int playerScore;
	@SerializedName("e")
	private final int droidScore;
	@SerializedName("f")
	private final int playerMoveCount;
	@SerializedName("g")
	private final int playerBingos;
	@SerializedName("h")
	private final int bestScore;
	/**
	 * Only bestWord and currentIndex can change after construction.
	 */
	@SerializedName("i")
	private String bestWord;
	@SerializedName("j")
	private final boolean playerStarted;
	@SerializedName("k")
	private final ComputerPlayer.Difficulty difficulty;
	@SerializedName("l")
	private final int dictId;
	/**
	 * Defaults to 0 on construction; only setCurrentIndex changes it.
	 */
	@SerializedName("m")
	private int currentIndex;

	/**
	 * Keeps the lists by reference, so later changes to them made by the caller show up here.
	 */
	GameSource(List<Move> playerMoves, List<Move> droidMoves, boolean won, int playerScore,
							int droidScore, int playerMoveCount, int playerBingos, int bestScore, String bestWord,
							boolean playerStarted, ComputerPlayer.Difficulty difficulty, int dictId) {
		this.playerMoves = playerMoves;
		this.droidMoves = droidMoves;
		this.won = won;
		this.playerScore = playerScore;
		this.droidScore = droidScore;
		this.playerMoveCount = playerMoveCount;
		this.playerBingos = playerBingos;
		this.bestScore = bestScore;
		this.bestWord = bestWord;
		this.playerStarted = playerStarted;
		this.difficulty = difficulty;
		this.dictId = dictId;
	}

	public List<Move> getDroidMoves() {
		return droidMoves;
	}

	public List<Move> getPlayerMoves() {
		return playerMoves;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public int getDictId() {
		return dictId;
	}

	public ComputerPlayer.Difficulty getDifficulty() {
		return difficulty;
	}

	public int getDroidScore() {
		return droidScore;
	}

	public int getBestScore() {
		return bestScore;
	}

	public String getBestWord() {
		return bestWord;
	}

	public boolean hasPlayerStarted() {
		return playerStarted;
	}

	public int getPlayerMoveCount() {
		return playerMoveCount;
	}

	public int getPlayerBingos() {
		return playerBingos;
	}

	public int getPlayerScore() {
		return playerScore;
	}

	public boolean isWon() {
		return won;
	}

	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	public void setBestWord(String bestWord) {
		this.bestWord = bestWord;
	}
}
