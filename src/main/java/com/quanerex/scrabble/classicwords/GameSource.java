package com.quanerex.scrabble.classicwords;

import com.google.gson.annotations.SerializedName;

import app.scrabble.ComputerPlayer;
import app.scrabble.Move;

import java.io.Serializable;
import java.util.List;

/**
 * Saved game snapshot. The one-letter serialized names are the stored keys, so changing a key
 * breaks reading games saved earlier.
 */
public class GameSource implements Serializable {
	@SerializedName("a")
	private final List<Move> rackTiles;
	@SerializedName("b")
	private final List<Move> boardTiles;
	@SerializedName("c")
	private final boolean finished;
	@SerializedName("d")
	private final int hintCount;
	@SerializedName("e")
	private final int droidScore;
	@SerializedName("f")
	private final int playerScore;
	@SerializedName("g")
	private final int boardSize;
	@SerializedName("h")
	private final int height;
	/**
	 * Only name and currentIndex can change after construction.
	 */
	@SerializedName("i")
	private String name;
	@SerializedName("j")
	private final boolean paused;
	@SerializedName("k")
	private final ComputerPlayer.Difficulty rules;
	@SerializedName("l")
	private final int width;
	/**
	 * currentIndex is not set by the constructor, so it is 0 until setCurrentIndex is called.
	 */
	@SerializedName("m")
	private int currentIndex;

	GameSource(List<Move> rackTiles, List<Move> boardTiles, boolean finished, int hintCount,
							int droidScore, int playerScore, int boardSize, int height, String name,
							boolean paused, ComputerPlayer.Difficulty rules, int width) {
		// Both lists are kept by reference, so the caller's later changes show through the
		// getters.
		this.rackTiles = rackTiles;
		this.boardTiles = boardTiles;
		this.finished = finished;
		this.hintCount = hintCount;
		this.droidScore = droidScore;
		this.playerScore = playerScore;
		this.boardSize = boardSize;
		this.height = height;
		this.name = name;
		this.paused = paused;
		this.rules = rules;
		this.width = width;
	}

	public List<Move> getBoardTiles() {
		return boardTiles;
	}

	public List<Move> getRackTiles() {
		return rackTiles;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public int getWidth() {
		return width;
	}

	public ComputerPlayer.Difficulty getRules() {
		return rules;
	}

	public int getDroidScore() {
		return droidScore;
	}

	public int getHeight() {
		return height;
	}

	public String getName() {
		return name;
	}

	public boolean isPaused() {
		return paused;
	}

	public int getPlayerScore() {
		return playerScore;
	}

	public int getBoardSize() {
		return boardSize;
	}

	public int getHintCount() {
		return hintCount;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	public void setName(String name) {
		this.name = name;
	}
}
