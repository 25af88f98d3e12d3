/*
 * Runs the DAWG move generator over both directions of a board and picks the move ranked highest
 * by score.
 */
package com.android.movegenerator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * @description Consolidates information about dawg, board and rules and
 *              finds the best move
 *
 */
public class MoveConsolidator {
	public Rules _rules;
	private DawgMoveGenerator _dawgMoveGenerator = null;
  public InputStream _dawgInputStream = null;

	public MoveConsolidator(Rules rules) {
		_rules = rules;
	}

	public MoveConsolidator(Rules rules, DawgMoveGenerator generator) {
		_rules = rules;
		_dawgMoveGenerator = generator;
		// The generator is given the same Rules instance as this consolidator.
		_dawgMoveGenerator._rules = rules;
	}

  /**
   * Vertical moves come from running the row-based generator on the transposed grid and flagging
   * them vertical; the original grid is then restored for horizontal moves. Both sets are appended
   * to allPossibleMoves, which keeps whatever the caller already put in it, and the last element
   * after the score-only sort is returned, or null if the list is empty. Requires the generator
   * constructor.
   */
  public Word getBestMove(ArrayList<ArrayList<Character>> board, String rack,
      Set<String> playeableWords, ArrayList<Word> allPossibleMoves)
      throws Exception {
    
    _dawgMoveGenerator._board = Board.transposeBoard(board);
    List<Word> vertical = _dawgMoveGenerator.generateMovesForAllRows(rack,
        playeableWords);

    for (Word w : vertical) {
      w.horizontal = false;
      allPossibleMoves.add(w);
    }
    _dawgMoveGenerator._board = board;
    allPossibleMoves.addAll(_dawgMoveGenerator.generateMovesForAllRows(rack,
        playeableWords));
    if (allPossibleMoves.size() > 0) {
      Collections.sort(allPossibleMoves, new WordEvaluator(
          WordEvaluator.ValueMode.SCORE_ONLY, 1));
      return allPossibleMoves.get(allPossibleMoves.size() - 1);
    }
    return null;
  }
}
