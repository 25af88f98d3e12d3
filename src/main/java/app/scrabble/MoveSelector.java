package app.scrabble;

import com.android.movegenerator.BoardLayout;
import com.android.movegenerator.DawgMoveGenerator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * Move selection using DAWG-based move generation.
 * Generates moves in both directions (horizontal/vertical) and picks the highest scoring move.
 */
public class MoveSelector {

	public InputStream stream = null;
	private DawgMoveGenerator generator;
	public BoardLayout board;

	public MoveSelector(BoardLayout board, DawgMoveGenerator generator) {
		this.board = board;
		this.generator = generator;
		// The generator shares this board layout from construction on.
		generator.layout = board;
	}

	/**
	 * Generate moves on the transposed board (vertical) and on the board (horizontal),
	 * shuffle, sort by score, return best.
	 * @param board the board tiles
	 * @param letters letters available to place on the board
	 * @param excludedWords words the move generator must not play, or null to exclude none
	 * @param list The list of possible moves to fill
	 * @return Selected Move, or null if no moves found
	 */
	public Move pickBest(ArrayList<ArrayList<Character>> board,
			String letters, Set<String> excludedWords,
			ArrayList<Move> list) {
		// generate all moves (vertical + horizontal) into the caller's list
		this.generator.board = Board.transpose(board);
		// Vertical moves are found by running the horizontal search on the transposed board, then
		// flagged as vertical.
		ArrayList<Move> vert = this.generator.generateMoves(letters, excludedWords);
		for (Move v : vert) { v.horizontal = false; list.add(v); }
		// The untransposed board must be restored before the horizontal pass, and it stays set
		// afterwards.
		this.generator.board = board;
		list.addAll(this.generator.generateMoves(letters, excludedWords));

		if (list.size()>0) {
			// Collections.sort is stable, so shuffling first makes the order among equal scores
			// random, and which tied move ends up last is random.
			Collections.shuffle(list);
			Collections.sort(list,new MoveComparator(MoveComparator.ScoreMode.SCORE_ONLY, 1));
			// The sort is ascending by score, so the last element has the highest score.
			return list.get(list.size() - 1);
		}
		return null;
	}
}
