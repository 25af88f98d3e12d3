package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.android.movegenerator.BoardLayout;
import com.android.movegenerator.DawgMoveGenerator;
import com.android.movegenerator.MoveScoreEstimator;
import com.quanerex.scrabble.util.GameFinalMoveBonus;
import com.safedk.android.utils.Logger;

import achievements.AchievementManager;
import game.GuardDialogs;
import game.GuardFactory;
import app.scrabble.Board;
import app.scrabble.ComputerPlayer;
import app.scrabble.Move;
import app.scrabble.MoveSelector;
import app.scrabble.Rack;
import app.scrabble.StringChars;
import app.scrabble.WordLearner;
import app.support.CrashLogger;
import app.support.MessageSpans;
import app.support.SharedPrefsStore;
import toast.DefaultToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Handles game data and logic.
 */
public class GameOrchestrator {

	private static final String TAG = "CW_Orchestrator";

	/**
	 * The different phases during a game.
	 * First, the game is in the "beforeStart" phase while the game is loading.
	 * Then it goes to "ongoing" once the game has started.
	 * When the game has ended, it goes into "pre_finished", where
	 * the letters left on the racks are recorded.
	 * Finally the game goes into "finished".
	 */
	public enum Phase {
		beforeStart,
		ongoing,
		pre_finished,
		finished
	}

	public int droidScore = 0;
	public int playerScore = 0;
	/**
	 * Holds the letters that Droid Player has on his rack.
	 */
	public String droidRack;
	/**
	 * Swaps and passes by either side add to this and any played word resets it. Four or more
	 * ends the game.
	 */
	public byte consecutivePasses = 0;
	/** Count of Droid's moves in current game. */
	public byte droidTurnCount = 0;
	/** Current phase of the game. */
	public Phase state = Phase.beforeStart;
	/**
	 * Holds the summary of the letters left on the racks
	 * after the game has ended.
	 */
	public String roundSummary = "";
	/** Best score of a player move */
	public int bestScore = 0;
	/** Word of the best player move */
	public String bestWord;
	/** Report of this game; empty until a solo game starts. */
	public EventLogger gameStats = EventLogger.emptyReport();
	/** The tile values of the game's language. */
	public final BoardLayout tileSet;

	/**
	 * Move generator with the full dictionary, used to check player moves.
	 */
	private final DawgMoveGenerator fullGenerator;

	/**
	 * Move generator used by the Droid; the basic dictionary if one was given.
	 */
	private final DawgMoveGenerator basicGenerator;

	/** Moves selector for current turn. */
	private MoveSelector moveSearch;
	/** Board as saved after the player's last move. */
	public Board savedBoard;
	/** Last move played by player. */
	public Move lastPlayerMove = null;
	/** Moves on the board, used to match swipes. */
	public final ArrayList<Move> candidateMoves;
	/** Moves of the player (player one in pass-and-play), saved as "finalMoves". */
	public List<Move> playerMoves = new ArrayList<>();
	/** Droid difficulty. */
	ComputerPlayer.Difficulty difficulty;
	private final float skillFactor;
	/** Moves of Droid or player two, saved as "moveLog". */
	public List<Move> droidMoves = new ArrayList<>();
	// Words the player has played.
	private final WordLearner playerWords;
	/** Current game board.*/
	public Board board;
	public String playerRackText;
	/** Tiles placed on the board in the current player move. */
	public ArrayList<LetterView> placedTiles;
	/** The bag of tiles left to draw. */
	public final Rack tileBag;
	private final GameActivity activity;
	public int playerMoveCount = 0;
	public int playerFullRackCount = 0;

	public GameFinalMoveBonus finalMoveBonus;

	public String lastBoardKey;

	/** HML training statistics for the current game. */
	public HmlAbTest.GameStats hmlStats = new HmlAbTest.GameStats();

	/** Experiment arm this game runs under. */
	private HmlAbTest.ExperimentArm hmlArm;
	/** Estimator used to compute the HML of each of the Droid's racks, or null if unavailable. */
	private MoveScoreEstimator hmlEstimator;
	/** Language check state: checked at most once. */
	private boolean languageChecked = false;
	/** HML threshold looked up for level 80. */
	private float hmlThreshold = -1f;

	public GameOrchestrator(GameActivity srcActivity,
			final DawgMoveGenerator moveGenerator,
			DawgMoveGenerator secondaryGenerator,
			int dictionaryId,
			int levelId) {
		activity = srcActivity;
		fullGenerator = moveGenerator;
		// Without a secondary generator, the Droid shares the full one. hasSeparateGenerator then
		// reports false, since it compares references.
		if (secondaryGenerator == null) {
			basicGenerator = moveGenerator;
			Log.i(TAG, "Droid uses full dawg.");
		} else {
			basicGenerator = secondaryGenerator;
			Log.i(TAG, "Droid uses basic dawg");
		}
		final String languageCode = Languages.CODES[dictionaryId];
		tileSet = new BoardLayout(languageCode);
		SharedPrefsStore learnedStore = new SharedPrefsStore(activity, "PLAYER_WORDS_PREFS");
		playerWords = new WordLearner(learnedStore, languageCode);
		Log.d(TAG, "Allowed words: " + playerWords.getLearnedWords().toString());
		// Both generators get the same tile values. When they are one object, this just sets it
		// twice.
		moveGenerator.layout = tileSet;
		basicGenerator.layout = tileSet;
		tileBag = new Rack(tileSet);
		tileBag.setErrorListener(CrashLogger::recordError);
		// Moves on the board, matched against swipes
		candidateMoves = new ArrayList<>();
		board = new Board(15);
		// levelId indexes Difficulty.values(), so it must be within the enum's range.
		difficulty = ComputerPlayer.Difficulty.values()[levelId];
		// The flag is true when the language's dictionary file name starts with "nwl", ignoring
		// case.
		skillFactor = ComputerPlayer.targetScore(
				languageCode,
				Languages.FILES[dictionaryId].toLowerCase(Locale.ENGLISH).startsWith("nwl"),
				difficulty);
	}

	/**
	 * Adds the value of the delta to the Droid's current score, and updates the UI with it.
	 * @param delta A positive or negative number being added to the droid's score.
	 */
	private void addDroidScore(int delta) {
		int prev = droidScore;
		droidScore += delta;
		activity.updateScore(prev,droidScore, false);
		refreshLettersLeft();
	}

	/**
	 * Adds to the current player's score (player or droid) in PnP or Solo mode, and updates the UI.
	 *
	 * @param delta A positive or negative number of points being added to the current player.
	 */
	private void addTurnScore(int delta) {
		// In solo mode this always changes the player's score, whatever the turn flag says.
		if (activity.soloMode || activity.playerOneTurn) {
			int prev = playerScore;
			playerScore += delta;
			activity.updateScore(prev, playerScore, true);
		} else {
			int prev = droidScore;
			droidScore += delta;
			activity.updateScore(prev, droidScore, false);
		}
		refreshLettersLeft();
	}

	/**
	 * Removes the letters of the Droid's move from its rack.
	 */
	private void applyDroidMove(Move droidMove) {
		droidRack = StringChars.removeChars(droidRack, droidMove.placedTiles);
	}

	/**
	 * Moves the value of the tiles left on the unfinished rack to the player who has
	 * finished, and writes the round summary.
	 */
	private void settleFinalRacks() {
		ArrayList leftovers = new ArrayList();
		int letterValue = 0;
		if (activity.soloMode) {
			// An empty Droid rack means the Droid went out, and the player's leftover value moves
			// to the Droid. With tiles worth 5 left, the Droid gains 5 and the player loses 5. In
			// solo mode addTurnScore always changes the player's score.
			if (droidRack.length() == 0) {
				for (LetterView lv : activity.rackLetters) {
					if (lv != null) {
						// A blank is listed as "_" but is still valued with
						// tileSet.letterScore('?').
						if (lv.getLetter() == '?') {
							leftovers.add("_");
						} else {
							leftovers.add(Character.toString(lv.getLetter()));
						}
						letterValue += tileSet.letterScore(lv.getLetter());
					}
				}
				finalMoveBonus = GameFinalMoveBonus.constructFromPlayerRack(GameFinalMoveBonus.BonusType.DROID_HAS_FINISHED, activity.rackLetters);
				finalMoveBonus.setPlayerScore(playerScore);
				finalMoveBonus.setDroidScore(droidScore);
				finalMoveBonus.setBonusScore(letterValue);
				roundSummary = String.format(activity.getResources().getString(R.string.you_had_these_letters),
						TextUtils.join(",", leftovers), letterValue, letterValue);
				addDroidScore(letterValue);
				addTurnScore(-letterValue);
			} else {
				// Otherwise the player went out, and the Droid's leftover value moves to the
				// player.
				for (int i = 0; i < droidRack.length(); i++) {
					leftovers.add(Character.toString(droidRack.charAt(i)));
					letterValue += tileSet.letterScore(droidRack.charAt(i));
				}
				finalMoveBonus = GameFinalMoveBonus.constructFromDroidRack(GameFinalMoveBonus.BonusType.PLAYER_HAS_FINISHED, droidRack);
				finalMoveBonus.setPlayerScore(playerScore);
				finalMoveBonus.setDroidScore(droidScore);
				finalMoveBonus.setBonusScore(letterValue);
				roundSummary = String.format(activity.getResources().getString(R.string.droid_had_these_letters),
						TextUtils.join(",", leftovers), letterValue, letterValue);
				addDroidScore(-letterValue);
				addTurnScore(letterValue);
			}
		} else {
			String winnerName;
			String loserName;
			ArrayList<LetterView> player_rack;
			// The player with seven empty slots has gone out, so the other rack is the one
			// counted.
			if (activity.countEmptySlots(activity.player1Rack) >= 7)  { // player 1 has finished
				player_rack = activity.player2Rack;
				winnerName = activity.player1Name;
				loserName = activity.player2Name;
				activity.playerOneTurn = true;
			} else {
				player_rack = activity.player1Rack;
				winnerName = activity.player2Name;
				loserName = activity.player1Name;
				activity.playerOneTurn = false;
			}
			for (LetterView lv : player_rack) {
				if (lv != null) {
					leftovers.add(Character.toString(lv.getLetter()));
					letterValue += tileSet.letterScore(lv.getLetter());
				}
			}
			roundSummary = String.format(activity.getResources().getString(R.string.pnp_player_had_these_letters),
					loserName, winnerName,
					TextUtils.join(",", leftovers), letterValue);
			// playerOneTurn was set to the finisher above, so this credits the finisher. After the
			// flip, the same amount is taken from the other player, who is left as the current
			// turn.
			addTurnScore(letterValue);
			activity.playerOneTurn = !activity.playerOneTurn;
			addTurnScore(-letterValue);
		}
	}

	/**
	 * Draw tiles until we have a full rack.
	 */
	public void drawTiles() {
		String oldRack = droidRack;
		// Draws only up to seven. A rack of 4 asks for 3 tiles, and a full rack asks for 0, after
		// which nothing is logged or recorded.
		byte need2Draw = (byte)(7 - oldRack.length());
		droidRack += tileBag.drawString(need2Draw);
		if (need2Draw > 0) {
			EventLogger.logDebug("draw D " + oldRack + "+" + droidRack.substring(oldRack.length()) + " bag=" + tileBag.size());
			// recordHmlRack ignores racks other than exactly seven tiles, so a rack left short
			// here is not recorded.
			recordHmlRack(droidRack, false);
		}
	}

	/**
	 * End of a PnP game: records the letters left on both racks
	 * and shows the game over dialog with the final score.
	 */
	public void showGameOver() {
		if (state != Phase.finished && state != Phase.pre_finished) {
			Move playerRackMove = new Move(Move.MoveKind.FINAL);
			Move droidRackMove = new Move(Move.MoveKind.FINAL);
			ArrayList playerPieces = new ArrayList();
			ArrayList droidPieces = new ArrayList();
			int playerPoints = 0;
			for (LetterView lv : activity.player1Rack) {
				if (lv != null) {
					if (lv.getLetter() == '?') {// if player has '?' left on
						// her rack...
						playerPieces.add("_");
					} else {
						playerPieces.add(Character.toString(lv.getLetter())
								.toUpperCase(Locale.ENGLISH));
					}
					playerPoints += tileSet.letterScore(lv.getLetter());
				}
			}
			int droidPoints = 0;
			for (LetterView lv : activity.player2Rack) {
				if (lv != null) {
					if (lv.getLetter() == '?') {// if the second player has '?' left on
						// her rack...
						droidPieces.add("_");
					} else {
						droidPieces.add(Character.toString(lv.getLetter())
								.toUpperCase(Locale.ENGLISH));
					}
					droidPoints += tileSet.letterScore(lv.getLetter());
				}
			}
			// Same bookkeeping as finishRound but for the two PnP racks. The first player's record
			// goes to playerMoves and the second's to droidMoves.
			if (playerPieces.isEmpty()) {
				playerRackMove.word = "Empty";
				droidRackMove.word = TextUtils.join(",", droidPieces);
				playerRackMove.score = droidPoints;
				droidRackMove.score = -droidPoints;
			} else if (droidPieces.isEmpty()) {
				playerRackMove.word = TextUtils.join(",", playerPieces);
				droidRackMove.word = "Empty";
				playerRackMove.score = -playerPoints;
				droidRackMove.score = playerPoints;
			} else {
				playerRackMove.word = TextUtils.join(",", playerPieces);
				droidRackMove.word = TextUtils.join(",", droidPieces);
				playerRackMove.score = 0;
				droidRackMove.score = 0;
			}
			playerMoves.add(playerRackMove);
			droidMoves.add(droidRackMove);

			String finalScore = String.format(activity.getString(R.string.final_score), playerScore, activity.player1Name,
					droidScore, activity.player2Name);
			if (droidScore > playerScore) { // Player 2 won
				activity.showGameOverDialog(activity.getString(R.string.pnp_game_over), String.format(activity.getString(R.string.pnp_johndoe_has_won), activity.player2Name)
						+ finalScore + "\n\n" + roundSummary);
			} else if (playerScore > droidScore) { // Player 1 won
				activity.showGameOverDialog(activity.getString(R.string.pnp_game_over),
						String.format(activity.getString(R.string.pnp_johndoe_has_won), activity.player1Name)
								+ finalScore + "\n\n" + roundSummary);
			} else { // game is a draw
				activity.showGameOverDialog(activity.getString(R.string.pnp_game_over),
						activity.getString(R.string.pnp_draw_game) +
								finalScore + "\n\n" + roundSummary);
			}
		}
		// The phase becomes finished even when the dialog was skipped.
		state = Phase.finished;
	}

	/**
	 * Finds the best move for the given player rack on the saved board.
	 *
	 * @return the best move for the rack, or null on failure.
	 */
	public Move analyzeRack(String rack) {

		Log.d(TAG, "[TEACHER] player rack: " + rack);

		moveSearch = new MoveSelector(tileSet, basicGenerator);
		ArrayList moveScores = new ArrayList();
		try {
			// savedBoard is set only by a committed player move, so before that this call throws
			// and null is returned. The word list is passed only when the Droid has its own
			// generator.
			return moveSearch.pickBest(savedBoard.cells, rack, hasSeparateGenerator() ? playerWords.getUnlearnedWords() : null, moveScores);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the board move in the given orientation that is closest to the swiped
	 * area, or null if none is close enough.
	 */
	public Move findSwipeMove(boolean isVertical, int r1, int c1, int r2, int c2) {
		Move bestMove = null;
		// -1 marks that no move of the requested orientation has been seen. The limit of 20 below
		// is in squared cells, as returned by distanceSquared.
		int bestDist = -1;
		for (Move m : candidateMoves) {
			if (m.horizontal == isVertical) {
				int d = m.distanceSquared(r1, c1, r2, c2);
				if ((bestDist < 0)
						|| (d <= bestDist)) {
					// With <=, a later move at equal distance replaces an earlier one, so ties go
					// to the move added last to candidateMoves.
					bestDist = d;
					bestMove = m;
				}
			}
		}
		// If no move was found or slop is not within reasonable amount, ignore gesture as a fat fingers swipe.
		if ((bestDist < 0) || (bestDist > 20)) {
			Log.d(TAG, "SWIPE: Fat fingers swipe ignored. Distance = " + bestDist);
			bestMove = null;
		}
		return bestMove;
	}

	public DawgMoveGenerator getFullGenerator() {
		return fullGenerator;
	}

	/**
	 * @return True if the Droid uses a different generator than the full one.
	 */
	boolean hasSeparateGenerator() { return basicGenerator != fullGenerator; }

	/** Checks whether the game has ended:
	 * 1. too many turns have passed without a move;
	 * 2. or the bag is empty and a player has finished.
	 */
	public boolean isGameOver() {
		// We need to check whether too many have passed
		if (consecutivePasses >= 4) {
			// In solo mode, four passes only record the Droid rack in the final bonus. No points
			// move between racks here.
			if (activity.soloMode) {
				if (state != Phase.pre_finished && state != Phase.finished) {
					finalMoveBonus = GameFinalMoveBonus.constructFromDroidRack(GameFinalMoveBonus.BonusType.FOUR_TURN_NO_MOVE, droidRack);
				}
			}
			CrashLogger.logMessage(Log.DEBUG, TAG, "Game ended after 4 turns without move");
			return true;
		} else if (activity.soloMode) {
			if (tileBag.size() == 0
					&& (droidRack.length() == 0 || activity.countPlayerEmptySlots() >= 7)) {
				// The phase check keeps leftovers from being settled twice. finishRound and
				// showGameOver move the phase on, and after that this still returns true without
				// settling again.
				if (state != Phase.pre_finished && state != Phase.finished) {
					settleFinalRacks();
				}
				CrashLogger.logMessage(Log.DEBUG, TAG, "Solo game ended after someone has finished");
				return true;
			}
		} else if ((tileBag.size() == 0) &&
				((activity.countEmptySlots(activity.player1Rack) >= 7) ||
				(activity.countEmptySlots(activity.player2Rack) >= 7))) {

			// despite "ran out of tiles" on face, this event is detected only when a player finishes
			CrashLogger.logMessage(Log.DEBUG, TAG, "PnP game ended after someone has finished");
			// Count the remaining tiles of the losing player toward her opponent's points
			if (state != Phase.pre_finished && state != Phase.finished) {
				settleFinalRacks();
			}
			return true;
		}
		return false;
	}

	/**
	 * Play move for current turn, possibly pass or swap tiles.
	 * @param rack - rack to play from.
	 * @return the chosen move, or null on error.
	 */
	public Move playDroidTurn(String rack) {

		try {
			// A byte, counting every Droid turn including passes and swaps, so it wraps past 127.
			droidTurnCount++;
			moveSearch = new MoveSelector(tileSet, basicGenerator);
			ArrayList moveScores = new ArrayList();
			moveSearch.pickBest(board.cells, rack,
					hasSeparateGenerator() ? playerWords.getUnlearnedWords() : null,
					moveScores);

			// The candidate count is taken before chooseMove picks one and is passed to the game
			// report.
			int ncandidates = moveScores.size();

			// Choose the move for the Droid's difficulty level.
			StatsManager helper = new StatsManager(activity, true);
			helper.restoreRawStatsFromPrefs();
			Move m = ComputerPlayer.chooseMove(moveScores,
					difficulty, droidTurnCount, droidScore,
					true,
					rack,
					tileBag.size(),
					droidMoves,
					helper.getFloatAvgScorePerMove(),
					skillFactor);

			String tilesExchanged = null;

			if (m.moveKind == Move.MoveKind.SWAP) {
				// Keep the tiles the Droid retains and draw new ones.
				consecutivePasses++;
				// m.rackLeave holds the tiles the Droid keeps, and whatever removeChars leaves of
				// the old rack is what goes back. With rack ABCDEFG and kept tiles AB, the tiles
				// CDEFG are exchanged.
				tilesExchanged = StringChars.removeChars(droidRack, m.rackLeave);
				droidRack = m.rackLeave;
				// The rack is refilled before the exchanged tiles return to the bag, so the Droid
				// cannot draw back the tiles it just gave up.
				drawTiles();
				// Put the swapped-out tiles back into the bag.
				for (int i = 0; i < tilesExchanged.length(); i++) {
					tileBag.addTile(tilesExchanged.charAt(i));
				}
				// Notify player by toast
				activity.showMessage(String.format(activity.getResources().getString(R.string.droid_swapped_rack), tilesExchanged.length()));
			} else if (m.moveKind == Move.MoveKind.PASS){
				consecutivePasses++;
				activity.showMessage(activity.getResources().getString(R.string.droid_has_passed));
			} else if (m.moveKind == Move.MoveKind.NORMAL){
				// A played word resets the pass count. Swaps and passes add to it, and four in a
				// row end the game in isGameOver.
				consecutivePasses = 0;
				CrashLogger.logMessage(Log.DEBUG, TAG, "Droid has played: " + m);
				applyDroidMove(m);
				drawTiles();
				String[] strings1 =  new String[6];
				strings1[0] = activity.getString(R.string.droid_has_played);
				strings1[1] = m.word.toUpperCase(Locale.ENGLISH);
				strings1[2] = String.valueOf(m.score); 
				if (PreferenceManager
						.getDefaultSharedPreferences(activity)
						.getBoolean(
								activity.getResources().getString(R.string.key_show_droid_letters_left),
								true)) {
					// The letters-left warning appears only when the refill left the rack short
					// but not empty.
					if ((droidRack.length() < 7)
							&& (droidRack.length() != 0)) {
						strings1[3] = activity.getString(R.string.number_of_letters_left_on_droid_rack_warning_part1);
						strings1[4] = String.valueOf(droidRack.length());
						strings1[5] = activity.getString(R.string.number_of_letters_left_on_droid_rack_warning_part3);
						// Outside toast style, the "Droid has played" prefix is dropped from the
						// message.
						if (activity.messageStyle
								!= GameActivity.ScoreNotificationType.TOAST)
							strings1[0] = null;
						activity.showMessage(MessageSpans.build(strings1,
								MessageSpans.MessageType.
										DROID_MOVE_RESULT_WITH_DROID_RACK_LEFT_LETTERS));
					} else {
						activity.showMoveResult(MessageSpans.build(strings1,
								MessageSpans.MessageType.DROID_MOVE_RESULT));
					}
				} else {
					activity.showMoveResult(MessageSpans.build(strings1,
							MessageSpans.MessageType.DROID_MOVE_RESULT));
				}
				addDroidScore(m.score);
				ArrayList<Move> intersectingWords = new ArrayList<>();
				// collect the cross words formed by the move
				String[] errWord = new String[1];
				if (!m.horizontal) {
					// bestMove is horizontal, scan vertically for intersecting words
					basicGenerator.board = Board.transpose(board.cells);
					basicGenerator.scoreWord(m, true, false, errWord, true,
							intersectingWords);
					// Mark them vertically because they switch coordinates
					for (Move sm : intersectingWords) {
						sm.horizontal = true;
					}
				} else {
					// bestMove is vertical, scan horizontally for intersecting words
					basicGenerator.board = board.cells;
					basicGenerator.scoreWord(m, true, false, errWord, true,
							intersectingWords);
				}
				// The Droid's word and its cross words also become swipe targets.
				candidateMoves.add(m);
				candidateMoves.addAll(intersectingWords);
				// place the move on the board
				ArrayList newMovedTiles = new ArrayList(7);
				ArrayList newMovedLocations = new ArrayList(7);
				board.fillFromMove(m, newMovedTiles, newMovedLocations);
				activity.lastMoveTiles = newMovedTiles;
				activity.lastMoveLocations = newMovedLocations;
				// and display it
				drawBoardTiles();
				activity.highlightLastMove(newMovedTiles, newMovedLocations);
				// and display the move in the bubble, if bubbles are used
				if ((activity.messageStyle
						== GameActivity.ScoreNotificationType.BUBBLE)
						&& (activity.droidBubble
						!= null))  {
					activity.droidBubble.bindTile(m);
				}
			}
			// tilesExchanged stays null except after a swap.
			gameStats.onDroidMove(m, rack, ncandidates, tilesExchanged);
			return m;
		} catch (Exception e) {
			// Any failure here, including one in chooseMove, returns null rather than throwing.
			CrashLogger.recordError(e);
			return null;
		}
	}


	public Move runDroidTurn() {
		Move m = playDroidTurn(droidRack);

		activity.onDroidMoveDone();
		// Every Droid turn, including passes and swaps, is logged before the game-over check, so
		// the final entries added by finishRound come after it.
		if (m != null) droidMoves.add(m);
		activity.updateMoveHistory();
		
		if (isGameOver()) {
			finishRound();
		}
		// Only a played word is returned; passes and swaps give null.
		if (m != null && m.moveKind == Move.MoveKind.NORMAL) {
			return m;
		} else {
			return null;
		}
	}

	/**
	 * Launch game over activity window, encapsulate game state data.
	 */
	public void launchGameOver(List playerMoves, List droidMoves,
			boolean won, int playerScore,
			int droidScore, int playerMoveCount,
			int playerBingos, int bestScore,
			String bestWord, boolean playerStarted,
			ComputerPlayer.Difficulty difficulty,
			int dictId) {

		// The phase is marked finished before the game over screen is built.
		state = Phase.finished;
		Intent gameOverActivity = new Intent(activity,
				GameOverActivity.class);

		// Game state for the game over screen
		GameSource gameResult = new GameSource(playerMoves, droidMoves, won, playerScore, droidScore, playerMoveCount, playerBingos, bestScore, bestWord, playerStarted, difficulty, dictId);
		gameOverActivity.putExtra("intent_key_game_over_data", gameResult);

		// Attach the HML training stats
		gameOverActivity.putExtra("intent_key_hml_game_stats", hmlStats);

		// prepare the game report
		activity.prepareGameReport();
		gameOverActivity.putExtra("intent_key_game_report", gameStats);

		// Open a window displaying the game scoring summary
		safedkStartActivity(activity, gameOverActivity);
		// The game screen is finished right after starting the game over screen.
		activity.finish();
	}

	/**
	 * Completes a solo game: records the letters left on each rack as final moves,
	 * then schedules the game over screen, later if the Droid has finished.
	 */
	public void finishRound() {
		boolean droidFinished = false; // Droid has finished off its rack?
		if ((state != Phase.pre_finished)
				&& (state != Phase.finished)) {
			Move playerRackMove = new Move(Move.MoveKind.FINAL);
			Move droidRackMove = new Move(Move.MoveKind.FINAL);
			ArrayList playerPieces = new ArrayList();
			ArrayList dpieces = new ArrayList();
			int playerPoints = 0;
			for (LetterView lv : activity.rackLetters) {
				if (lv != null) {
					if (lv.getLetter() == '?') {// if player has '?' letter on
						// her rack...
						playerPieces.add("_");
					} else {
						playerPieces.add(Character.toString(lv.getLetter())
								.toUpperCase(Locale.ENGLISH));
					}
					playerPoints += tileSet.letterScore(lv.getLetter());
				}
			}

			int droidPoints = 0;
			for (int i = 0; i < droidRack.length(); i++) {
				if (droidRack.charAt(i) == '?') {// droid has letter '?' on its
					// rack...
					dpieces.add("_");
				} else {
					dpieces.add(Character.toString(droidRack.charAt(i))
							.toUpperCase(Locale.ENGLISH));
				}
				droidPoints += tileSet.letterScore(droidRack
						.charAt(i));
			}

			// An empty player rack means the player went out. These move scores are records only,
			// and this method changes no score.
			if (playerPieces.size() == 0) {
				playerRackMove.word = "-";
				droidRackMove.word = TextUtils.join(",", dpieces);
				playerRackMove.score = droidPoints;
				droidRackMove.score = -droidPoints;
			} else if (dpieces.size() == 0) {
				playerRackMove.word = TextUtils.join(",", playerPieces);
				droidRackMove.word = "-";
				playerRackMove.score = -playerPoints;
				droidRackMove.score = playerPoints;
				// Only a Droid finish sets the longer delay below.
				droidFinished = true;
			} else {
				// neither side has been able to finish off its rack
				playerRackMove.word = TextUtils.join(",", playerPieces);
				droidRackMove.word = TextUtils.join(",", dpieces);
				playerRackMove.score = 0;
				droidRackMove.score = 0;
			}
			playerMoves.add(playerRackMove);
			droidMoves.add(droidRackMove);
			// Marking pre_finished makes later calls skip the recording, though each call still
			// schedules gameOverRunnable.
			state = Phase.pre_finished;
		}
		// 4000 ms when the Droid went out, 2000 ms otherwise.
		activity.handler.postDelayed(activity.gameOverRunnable,
				droidFinished ? 4000L : 2000L);
	}

	/**
	 * Rebuilds the board model from the locked tiles.
	 */
	public void restoreBoard(ArrayList<LetterView> allLetters) {
		board.clear();
		for (LetterView lv1 : allLetters) {
			if (lv1.isLocked()) {
				board.setCell(lv1.column, lv1.row, lv1.getLetter());
			}
		}
	}

	/**
	 * Checks the tiles placed in the current move and scores the move.
	 * Unless only checking, a valid move is committed, an invalid word is reported.
	 *
	 * @return the move's points, or a negative error code.
	 */
	public int submitPlayerMove(ArrayList<LetterView> allLetters,
			boolean checkOnly) {
		// Return codes: -4 when no unlocked tile is placed, -1 when the tiles are not in one
		// unbroken line, -2 when the move has no anchor, and -3 when scoring throws. Otherwise the
		// result of scoreWord is returned, and only a value of 0 or more is committed.
		Board newBoard = new Board(15);
		placedTiles = new ArrayList<>();

		// The tiles placed in this move are the unlocked ones.
		for (LetterView lv : allLetters) {
			if (!lv.isLocked()) {
				newBoard.setCell(lv.column, lv.row, lv.getLetter());
				placedTiles.add(lv);
			}
		}
		if (placedTiles.isEmpty())
			return -4;
		int firstRow = -1;
		int firstCol = -1;
		int lastCol = -1;
		int lastRow = -1;
		boolean isInVerticalLine = true;
		boolean isInHorizontalLine = true;

		// Tiles are found in row-major order, so the first one met is the top or leftmost tile of
		// the move.
		for (int r = 0; r < 15; r++) {
			for (int c = 0; c < 15; c++) {
				if (newBoard.getCell(r, c) != '_') {
					if ((firstRow == -1) && (firstCol == -1)) {
						firstCol = c;
						firstRow = r;
					}
					if ((lastCol >= 0) && (c == lastCol)) {
						if (!isInVerticalLine) {
							return -1;
						}
						// tiles must be adjacent unless the gap is filled on the board
						if ((board.getCellOrBlank(r - 1, c) == '_') && (++lastRow != r)) {
							return -1;
						}
						isInHorizontalLine = false;
					} else if ((lastRow >= 0) && (r == lastRow)) {
						if (!isInHorizontalLine) {
							return -1;
						}
						// Same rule along a row: an empty board cell to the left means this tile
						// must be in the next column.
						if ((board.getCellOrBlank(r, c - 1) == '_') && (++lastCol != c)) {
							return -1;
						}
						isInVerticalLine = false;
					} else if ((lastRow >= 0) || (lastCol >= 0)) {
						return -1;
					}
					lastCol = c;
					lastRow = r;
				}
			}
		}
		if ((firstRow != -1) && (firstCol != -1)) {
			// A single tile's direction follows its neighbours on the board
			if (placedTiles.size() == 1) {
				if ((board.getCellOrBlank(firstRow, firstCol - 1) == '_')
						&& (board.getCellOrBlank(firstRow, firstCol + 1) == '_')) {
					isInHorizontalLine = false;
				} else {
					isInVerticalLine = false;
				}
			}
			// The word starts from the first placed tile and runs forward through board and new
			// tiles until both are empty. Board tiles before it are then prepended.
			String word = "" + newBoard.getCell(firstRow, firstCol);
			int startRow;
			int startCol;
			int wordStart;
			if (isInVerticalLine) {
				startRow = -1;
				startCol = -1;
				for (int row = firstRow + 1; row < 15; row++) {
					if (board.getCell(row, firstCol) != '_') {
						if ((startRow == -1) && (startCol == -1)) {
							// The anchor is the cell just before the first board tile met, which
							// holds a new tile.
							startRow = row - 1;
							startCol = firstCol;
						}
						word = word + board.getCell(row, firstCol);
					} else {
						if (newBoard.getCell(row, firstCol) == '_') {
							break;
						}
						word = word + newBoard.getCell(row, firstCol);
					}
				}
				int row = firstRow - 1;
				wordStart = firstRow;
				// Board tiles above the first new tile belong to the word. wordStart ends on the
				// topmost of them, and the anchor moves to the new tile just below them.
				while ((row >= 0) && (board.getCell(row, firstCol) != '_')) {
					startRow = row + 1;
					word = board.getCell(row, firstCol) + word;
					wordStart = row;
					row--;
					startCol = firstCol;
				}
				// Every cell between the first and last new tile must hold a new tile or a board
				// tile, else -1. A new tile with a board tile beside it becomes the anchor if it
				// comes earlier than the current one.
				for (int r = firstRow; r <= lastRow; r++) {
					if (newBoard.getCell(r, firstCol) != '_') {
						if (((board.getCellOrBlank(r, firstCol - 1) != '_') || (board.getCellOrBlank(r, firstCol + 1) != '_'))
								&& ((startRow == -1) || (startRow > r))) {
							startRow = r;
							startCol = firstCol;
						}
					} else if (board.getCellOrBlank(r, firstCol) == '_') {
						return -1;
					}
				}
			} else {
				startRow = -1;
				startCol = -1;
				for (int col = firstCol + 1; col < 15; col++) {
					if (board.getCell(firstRow, col) != '_') {
						if ((startRow == -1) && (startCol == -1)) {
							startCol = col - 1;
							startRow = firstRow;
						}
						word = word + board.getCell(firstRow, col);
					} else {
						if (newBoard.getCell(firstRow, col) == '_') {
							break;
						}
						word = word + newBoard.getCell(firstRow, col);
					}
				}
				int col = firstCol - 1;
				wordStart = firstCol;
				while ((col >= 0) && (board.getCell(firstRow, col) != '_')) {
					startCol = col + 1;
					word = board.getCell(firstRow, col) + word;
					wordStart = col;
					col--;
					startRow = firstRow;
				}
				for (int c = firstCol; c <= lastCol; c++) {
					if (newBoard.getCell(firstRow, c) != '_') {
						if (((board.getCellOrBlank(firstRow - 1, c) != '_') || (board.getCellOrBlank(firstRow + 1, c) != '_'))
								&& ((startCol == -1) || (startCol > c))) {
							startRow = firstRow;
							startCol = c;
						}
					} else if (board.getCellOrBlank(firstRow, c) == '_') {
						return -1;
					}
				}
			}
			// A move over the centre square anchors there
			if (newBoard.getCell(7, 7) != '_') {
				startRow = 7;
				startCol = 7;
			}
			// With no anchor, the move touches nothing on the board and misses the centre, so -2
			// is returned.
			if ((startRow >= 0) && (startCol >= 0)) {
				String localizedLanguage = null;
				String[] error_words = {null};
				ArrayList<Move> scoreDetails = new ArrayList<>();
				// npoints keeps -3 when scoreWord throws, so that is what a scoring failure
				// returns.
				int npoints = -3;
				Move move;
				try {
					fullGenerator.setRack(playerRackText);
					if (isInHorizontalLine) {
						// The last argument is the distance from the word's first letter to the
						// anchor. A word starting at column 3 and anchored at column 5 gets 2.
						// Horizontal words are scored on the transposed board with the column
						// passed first, so the generator reads them as columns.
						move = new Move(word, (byte) startCol, (byte) startRow, (byte) (startCol - wordStart));
						fullGenerator.board = Board.transpose(board.cells);
						npoints = fullGenerator.scoreWord(move, true, true, error_words, true, scoreDetails);
						move.horizontal = false;
					} else {
						move = new Move(word, (byte) startRow, (byte) startCol, (byte) (startRow - wordStart));
						fullGenerator.board = board.cells;
						npoints = fullGenerator.scoreWord(move, true, true, error_words, true, scoreDetails);
						move.horizontal = true;
					}
					if (!checkOnly) {
						move.crossWords = scoreDetails;
					}
				} catch (Exception e) {
					CrashLogger.recordError(e);
					return npoints;
				}
				if (!checkOnly) {
					if (npoints >= 0) {
						addTurnScore(npoints);
						savedBoard = board.clone();
						consecutivePasses = 0;

						for (LetterView lv : allLetters) {
							lv.setHighlighted(false);
						}
						for (LetterView lv : placedTiles) {
							lv.setLocked(true);
							activity.lockedTiles.add(lv);
							if (!activity.soloMode) {
								lv.setHighlighted(true);
							}
						}
						CrashLogger.logMessage(Log.DEBUG, TAG, "Player has played: " + move);
						// Show the move in the bubbles
						if (activity.messageStyle == GameActivity.ScoreNotificationType.BUBBLE) {
							boolean playerOneTurn = activity.playerOneTurn;
							if (!playerOneTurn) {
								if (activity.playerBubble.column == move.startCol()
										&& activity.playerBubble.row == move.startRow()) {
									activity.playerBubble.dismiss();
								}
								activity.droidBubble.bindTile(move);
							} else if (playerOneTurn) {
								activity.playerBubble.bindTile(move);
							}
						}

						if (activity.soloMode) {
							AchievementManager achievementManager = AchievementManager.getInstance(activity.getApplicationContext());
							if (placedTiles.size() == 7) {
								achievementManager.incrementBingo(activity, 1);
							}
							achievementManager.checkMoveScore(activity, npoints);
							achievementManager.checkWordLength(activity, move.maxWordLength());
						}

						// Statistics...
						playerMoveCount++;
						if (placedTiles.size() == 7) {
							playerFullRackCount++;
						}
						if (npoints > bestScore) {
							bestScore = npoints;
							bestWord = move.word;
						}
						// Cross words run across the main word, so they get the opposite
						// orientation before going into candidateMoves for swipe matching.
						if (move.horizontal) {
							candidateMoves.add(move);
							for (Move m : scoreDetails) {
								m.horizontal = false; // cross words run the other way
							}
							candidateMoves.addAll(scoreDetails);
						} else {
							candidateMoves.add(move);
							for (Move m : scoreDetails) {
								m.horizontal = true;
							}
							candidateMoves.addAll(scoreDetails);
						}
						// The main move is appended only after candidateMoves is filled, so it
						// goes there once but is still recorded together with its cross words.
						scoreDetails.add(move);
						// Remember the words the player has played
						playerWords.recordWordsPlayed(scoreDetails);
						lastPlayerMove = move;

						if (activity.soloMode) {
							// Saves solo mode in progress so that it can be continued later.
							activity.saveSoloGame();
							// In PnP mode control falls through to the same return of npoints
							// below.
							return npoints;
						}
					} else {
						String errorWord = error_words[0];
						if (errorWord != null) {
							if (activity.soloMode) {
								gameStats.onRejectedWord(errorWord, word);
								EventLogger.saveLastRejected(activity, error_words[0]);
								activity.onInvalidWord(error_words[0]);
							}
							String[] messageTextPieces = new String[3];
							messageTextPieces[1] = error_words[0].toUpperCase(Locale.ENGLISH);
							// localizedLanguage is local, so only the rejection that performs the
							// single lookup can show the message naming the language. Later
							// rejections use the generic text.
							if (!languageChecked && GuardFactory.isRemoteGuardEnabled()) {
								languageChecked = true; // try it only once
								try {
									localizedLanguage = GuardDialogs.getLanguageName(activity, activity.getLanguageCode());
								} catch (Exception e) {
									CrashLogger.recordError(e);
								}
							}
							MessageSpans.MessageType messageType;
							if (localizedLanguage != null) {
								messageTextPieces[0] = activity.getString(R.string.player_word_invalid_in_language);
								messageTextPieces[2] = localizedLanguage;
								messageType = MessageSpans.MessageType.PLAYER_INVALID_WORD_IN_LANGUAGE;
							} else {
								messageTextPieces[0] = activity.getResources().getStringArray(
										R.array.player_word_invalid)[0];
								messageTextPieces[2] = activity.getResources().getStringArray(
										R.array.player_word_invalid)[1];
								messageType = MessageSpans.MessageType.PLAYER_INVALIDE_WORD;
							}
							SpannableStringBuilder toastMessage = MessageSpans.build(messageTextPieces, messageType);
							activity.showColoredMessage(toastMessage, 2000, DefaultToast.ToastColor.BLUE);
						}
					}
				}
				return npoints;
			}
			return -2;
		}
		return -4;
	}

	public void recordHmlRack(String rack, boolean forPlayer) {
		// Nothing is recorded before initHml supplies an estimator, nor for racks other than exactly
		// seven tiles. Estimation failures are logged and skipped.
		if ((hmlEstimator == null) || (rack == null) || (rack.length() != 7)) {
			return;
		}
		try {
			hmlStats.recordRack(forPlayer, hmlEstimator.estimate(StringChars.toList(rack)), hmlThreshold);
		} catch (Exception e) {
			CrashLogger.recordError(e);
		}
	}

	public void refreshLettersLeft() {
		TextView letters_left = (TextView) activity.findViewById(R.id.nb_letters_left);
		letters_left.setText(Integer.toString(tileBag.size()));
		activity.updateBagInfo();
	}

	/** Restore persisted HML statistics from a saved game. If the saved arm differs from the
	 * running arm, this is logged and the stats are tagged with the running arm. */
	public void setHmlStats(HmlAbTest.GameStats saved) {
		if (saved == null) {
			return;
		}
		// Counts from the save are kept but retagged with the running arm, so one game's stats
		// carry a single arm.
		if ((hmlArm != null)
				&& ((!hmlArm.experiment.equals(saved.experiment)) || (!hmlArm.arm.equals(saved.arm)))) {
			CrashLogger.logMessage(Log.WARN, TAG, "HML: saved game arm "
					+ saved.experiment + "/" + saved.arm + " differs from " + hmlArm.getLabel());
			saved.experiment = hmlArm.experiment;
			saved.arm = hmlArm.arm;
		}
		hmlStats = saved;
	}

	/** Activate the HML condition for this game. Looks up the HML threshold for level 80,
	 * tags the stats with the experiment arm and applies the arm's mode. */
	public void initHml(HmlAbTest.ExperimentArm arm, MoveScoreEstimator estimator) {
		hmlArm = arm;
		hmlEstimator = estimator;
		// hmlThreshold stays -1 until this runs.
		hmlThreshold = MoveScoreEstimator.lookupScore(tileSet.getLanguage(), 80);
		hmlStats.experiment = arm.experiment;
		hmlStats.arm = arm.arm;
		arm.getMode().apply(tileBag, estimator, tileSet.getLanguage());
	}

	public void startGame() {

		AchievementManager.getInstance(activity.getApplicationContext()).resetUnlockCount();

		playerScore = 0;
		droidScore = 0;
		state = Phase.ongoing;

		if (activity.soloMode) {
			// Set solo mode player's turn flag
			activity.playerOneTurn = true;
			HmlAbTest.reportEvent(activity, hmlArm, "game_start");
			StatsManager helper = new StatsManager(activity, true);
			helper.restoreRawStatsFromPrefs();
			gameStats = EventLogger.startGameReport(activity, hmlStats.gameId,
					activity.dictionaryId,
					difficulty.ordinal(),
					helper,
					activity.isFullScreen());
			if (!ActivityHelper.onGameEvent(activity, this)) {
				// droidRack must be non-null before drawTiles measures its length, and starting
				// from "" draws a full seven. Racks are dealt only when onGameEvent returns false.
				droidRack = "";
				drawTiles();
				activity.refillRack(false);
			}
			boolean player_starts = activity.getIntent().getExtras()
					.getBoolean("intent_key_player_play_first");
			if (player_starts) {
				activity.playerOneTurn = true;
				activity.showMessage(
						activity.getString(R.string
								.player_player_first));
				activity.playerStarted = true;
				gameStats.startTurnTimer(SystemClock.elapsedRealtime());
				activity.startPlayerTurn();
			} else { // random start
				if (new Random().nextBoolean()) {
					/* set Player1 as the winner of the draw */
					activity.playerOneTurn = true;
					activity.showMessage(
							activity.getString(R.string
									.player_won_draw));
					activity.playerStarted = true;
					gameStats.startTurnTimer(SystemClock.elapsedRealtime());
					activity.startPlayerTurn();
				} else {
					/* set Droid as the winner of the draw */
					activity.playerOneTurn = false;
					activity.showMessage(
							activity.getString(R.string
									.droid_won_draw));
					activity.playerStarted = false;
					activity.startDroidTurn(2000);
				}
			}

		} else {
			// Fill player 1's rack...
			activity.setTurn(true, false);
			// Each refill follows the setTurn for the player whose rack is filled.
			activity.refillRack(true);
			// ...then player 2's rack
			activity.setTurn(false, false);
			activity.refillRack(true);
			// Perform a random draw to see who can start
			boolean startPlayer1 = new Random().nextBoolean();
			// The turn and playerStarted both come from the same random value.
			activity.setTurn(startPlayer1, false);
			activity.playerStarted = startPlayer1;
			// Get name of draw's winner...
			String drawWinnerName = activity.playerOneTurn ? activity.player1Name
					: activity.player2Name;
			activity.showInfoDialog(String.format(activity.getString(R.string.pnp_player_won_draw), drawWinnerName), "");
			activity.updateControls();
		}
		// Old and new values are equal, so the display just shows the reset scores.
		activity.updateScore(playerScore, playerScore, true);
		activity.updateScore(droidScore, droidScore, false);
		// refresh number of letters left
		refreshLettersLeft();
	}


	/**
	 * Draws the contents of the game board model onto the UI.
	 */
	public void drawBoardTiles() {
		activity.clearBoardTiles();
		// boardTiles is cleared and rebuilt so it holds exactly the views for the model's filled
		// cells.
		activity.boardTiles.clear();
		for (int row = 0; row < 15; row++) {
			for (int col = 0; col < 15; col++) {
				if (board.getCell(row, col) != '_') {
					LetterView letterView = new LetterView(activity, board.getCell(row, col),
							true, row, col, true, false);
					activity.boardView.addLetter(letterView);
					activity.boardTiles.add(letterView);
				}
			}
		}
		activity.refreshBoard(false);
	}

	/**
	 * Starts an activity, logging the call for SafeDK.
	 */
	public static void safedkStartActivity(Context context, Intent intent) {
		// The call is logged before the null check, so a null intent is logged but never started.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}

}
