/*
 * Picks the computer's move from a list of generated moves according to difficulty, and maps a
 * language and difficulty to a float target score. Below god, chooseMove turns a per-difficulty
 * points-per-move value, the move number, the current score and a random jitter into a target,
 * then ranks the moves scoring within a window around it with a MoveComparator mode. God in the
 * endgame adds swap and pass candidates and takes the best by score plus leave value. God outside
 * the endgame takes the list's last entry. In the endgame, while the average score is below
 * target, moves worth 40 or more may be randomly removed from the caller's list.
 */
package app.scrabble;

import com.android.movegenerator.DawgMoveGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Computer player move selection logic.
 * Chooses moves based on difficulty level and game phase.
 */
public abstract class ComputerPlayer {

	/**
	 * An index into this array selects the matching entry of normalTargets and godTargets.
	 */
	private static final String[] languages = {"en","fr","it","es","de","nl","pl"};
	// Per-language target scores for all difficulties except god (same order as languages)
	private static final float[] normalTargets = {24.0f, 25.5f, 24.5f, 24.5f, 20.0f, 23.0f, 21.0f};
	// Per-language target scores for god difficulty (same order as languages)
	private static final float[] godTargets = {29.0f, 37.0f, 38.0f, 32.0f, 23.0f, 29.5f, 24.0f};

	public static enum Difficulty { idiot_beginner, beginner, normal, expert, very_expert, god }

	/**
	 * Holds no god entry; god never reads it because the per-move target is only computed when the
	 * difficulty is not god.
	 */
	private static final Map targetScores = Collections.synchronizedMap(new EnumMap(Difficulty.class));
	static {
		targetScores.put(Difficulty.idiot_beginner,6);
		targetScores.put(Difficulty.beginner,9);
		targetScores.put(Difficulty.normal,13);
		targetScores.put(Difficulty.expert,19);
		targetScores.put(Difficulty.very_expert,23);
	}

	/**
	 * Each subset's letters are sorted before it goes into the set, so repeated tiles collapse:
	 * "AAB" gives 6 entries ("", "A", "B", "AA", "AB", "AAB") instead of 8.
	 */
	private static HashSet<String> sortedSubsets(String tiles) {
		HashSet<String> subsets = new HashSet<String>();
		getSubsets(subsets, tiles, "", 0);
		return subsets;
	}

	/**
	 * Each index branches on including or skipping its tile, giving 2^n leaves for n tiles.
	 */
	private static void getSubsets(Set<String> subsets, String tiles, String out, int idx) {
		if (idx==tiles.length()) {
			char[] letters = out.toCharArray();
			Arrays.sort(letters);
			String clean = new String(letters);
			subsets.add(clean);
			return;
		} else {
			String withTile = out + tiles.charAt(idx);
			int nextIdx = idx + 1;
			getSubsets(subsets, tiles, withTile, nextIdx);
			getSubsets(subsets, tiles, out, nextIdx);
		}
	}

	/**
	 * Compute the target score for move selection, capped at 30.0.
	 * Unknown languages use the first (English) entry.
	 * @param lang language code
	 * @param isEndgame if true, English uses its fixed endgame targets
	 * @param diff difficulty level
	 * @return target score
	 */
	public static float targetScore(String lang, boolean isEndgame, Difficulty diff) {
		float targetScore;
		int i=0, langIndex=0;
		boolean isGod = (diff == Difficulty.god);
		String code = "";
		// A null or one-letter code leaves code empty, so no entry matches and index 0 (English)
		// is used.
		if (lang!=null && lang.length()>=2) code = lang.substring(0,2).toLowerCase(Locale.ENGLISH);
		for (i=0;i<languages.length;i++) {
			if (languages[i].equals(code)) langIndex = i;
		}
		if (code.equals("en") && isEndgame) {
			targetScore = isGod ? 29.5f : 25.0f;
		} else {
			targetScore = isGod ? godTargets[langIndex] : normalTargets[langIndex];
		}
		// Only some god targets exceed the cap: French god 37.0 becomes 30.0.
		targetScore = Math.min(targetScore, 30.0f);
		return targetScore;
	}

	private static boolean isBigMove(Move move) {
		return move.moveKind == Move.MoveKind.NORMAL && move.score >= 40;
	}

	private static boolean canSwap(int bagsize) {
		return bagsize >= 7;
	}

	public static Move chooseMove(ArrayList<Move> list, Difficulty diff, int moveNum,
			int currentScore, boolean isEndgame, String rack, int bagsize,
			List<Move> moveList, float avgScorePerMove, float target) {
		Move chosen = null;
		// Percent chance that big moves stay allowed; at 100 they are never removed.
		int odds = 100;
		boolean isGod = (diff == Difficulty.god);
		// BIG moves are limited only in the endgame and only while avgScorePerMove is below target.
		if (isEndgame && avgScorePerMove<target) {
			if (moveList.size()>0 && isBigMove(moveList.get(moveList.size()-1))) {
				if (moveList.size()>1 && isBigMove(moveList.get(moveList.size()-2))) {
					DawgMoveGenerator.log("last 2 moves were BIG.");
					odds = 1;
				} else {
					DawgMoveGenerator.log("last move was BIG.");
					odds = 5;
				}
			}
			int bigMoveCount = 0;
			// Counts over the whole history and keeps the lower odds: with the last move big and
			// two big moves in total, odds become min(5, 10) = 5.
			for (Move m : moveList) if (isBigMove(m)) bigMoveCount++;
			if (bigMoveCount>2) {
				DawgMoveGenerator.log("3 or more BIG moves have been played by Droid.");
				odds = Math.min(odds,1);
			} else if (bigMoveCount>1) {
				DawgMoveGenerator.log("2 BIG moves have been played by Droid.");
				odds = Math.min(odds,10);
			} else if (bigMoveCount>0) {
				DawgMoveGenerator.log("1 BIG move has been played by Droid.");
				odds = Math.min(odds,30);
			}
			// nextInt(100) yields 0 to 99, so odds 100 always allow big moves and odds 1 allow
			// them one time in a hundred.
			int bigMoveAllowance = new Random().nextInt(100);
			DawgMoveGenerator.log("odds of allowing a BIG move = %d%%",odds);
			if (bigMoveAllowance<odds) {
			} else {
				DawgMoveGenerator.log("BIG moves are not allowed for this Droid turn. Bag size: %d",bagsize);
				// Removes them from the caller's list itself.
				list.removeIf(move -> isBigMove(move));
			}
		}
		if (isGod && isEndgame) {
			if (canSwap(bagsize)) {
				HashSet<String> swapSet = sortedSubsets(rack);
				for (String s : swapSet) {
					// Skips the full rack, but keeps the empty subset, so swapping every tile is a
					// candidate; s becomes the kept leave.
					if (s.length()<rack.length()) {
						Move swap = new Move(Move.MoveKind.SWAP,s);
						list.add(swap);
					}
				}
			}
			Move passMove = new Move(Move.MoveKind.PASS,rack);
			list.add(passMove);
			chosen = (Move) Collections.max(list,new MoveComparator(MoveComparator.ScoreMode.SCORE_AND_BEST_STRATEGY, bagsize));
		} else if (!isGod) {
			// Gives a jitter in [-4, 4].
			int delta = new Random().nextInt(5);
			if (new Random().nextBoolean()) delta *= -1;
			// Example: normal (13) at moveNum 2, currentScore 5, delta +3 gives 13*3 - 5 + 3 = 37,
			// window [30, 44].
			int moveTarget = ((Integer) targetScores.get(diff)) * (moveNum+1)
					- currentScore + delta;
			DawgMoveGenerator.log("Target score: %s", moveTarget);
			// ceil is at least 4 even when moveTarget is negative.
			int ceil = Math.max(4, (moveTarget + 7));
			int floor = moveTarget - 7;
			// With an empty bag in the endgame, any move up to ceil is eligible.
			if (bagsize<=0 && isEndgame) floor = 0;
			ArrayList<Move> eligibleMoves = new ArrayList<Move>();
			// The scan stops at the first move below floor, so it collects the whole window only
			// when scores ascend along the list.
			for (int i=list.size()-1; i>=0; i--) {
				Move m = list.get(i);
				if (m.score<=ceil) {
					if (m.score<floor) break;
					else eligibleMoves.add(m);
				}
			}
			DawgMoveGenerator.log("%d eligible words",eligibleMoves.size());
			if (eligibleMoves.size()>0) {
				if (isEndgame) {
					if (diff == Difficulty.very_expert) {
						chosen = (Move) Collections.max(eligibleMoves,new MoveComparator(MoveComparator.ScoreMode.QUALITY_AND_MEDIUM_STRATEGY, bagsize));
					} else {
						chosen = (Move) Collections.max(eligibleMoves,new MoveComparator(MoveComparator.ScoreMode.QUALITY_AND_BASIC_STRATEGY, bagsize));
					}
				} else {
					chosen = (Move) Collections.max(eligibleMoves,new MoveComparator(MoveComparator.ScoreMode.QUALITY_ONLY, bagsize));
				}
			} else {
				// Without a move in the window, take the highest-placed move scoring at most
				// moveTarget, else the first move.
				chosen = list.size()>0 ? list.get(0) : null;
				for (int i=list.size()-1; i>=0; i--) {
					Move m = list.get(i);
					if (m.score<=moveTarget) {
						chosen = m;
						break;
					}
				}
			}
			// Reached only when list is empty; the swap carries an empty leave.
			if (chosen==null) {
				if (canSwap(bagsize)) {
					chosen = new Move(Move.MoveKind.SWAP,"");
				} else {
					chosen = new Move(Move.MoveKind.PASS,rack);
				}
			}
		} else {
			int size = list.size();
			if (size > 0) {
				// Takes the last entry, the highest when the list is sorted by ascending score.
				chosen = list.get(size-1);
			} else {
				if (canSwap(bagsize)) {
					chosen = new Move(Move.MoveKind.SWAP,"");
				} else {
					chosen = new Move(Move.MoveKind.PASS,rack);
				}
			}
		}
		DawgMoveGenerator.log("PICKED word: %s - value %.1f \n",chosen,chosen.cachedScore);
		return chosen;
	}
}
