/*
 * Holds a square letter grid as a list of columns indexed [x][y], where '_' marks an empty square,
 * and writes words into it. The instance methods delegate to static helpers with their own grid,
 * so the same placement logic also serves grids held elsewhere, such as the transposed copy used
 * for vertical move search. Placement skips occupied squares and can report where new tiles
 * landed. exportToString and restoreFromString share a column-major order, so one rebuilds what
 * the other wrote.
 */
package com.android.movegenerator;

import java.util.ArrayList;

public class Board {
	public int _boardSize;
	public ArrayList<ArrayList<Character>> _board;

	public Board(int boardSize) {
		_boardSize = boardSize;
		// The outer list holds one column per x value; the capacity alone leaves it empty until
		// initBoardStructure fills it.
		_board = new ArrayList<ArrayList<Character>>(boardSize); // X size.
		initBoardStructure();
	}

  /**
   * Steps one square per letter from (x, y), along x when horizontal and along y otherwise, and
   * the letter index advances even on occupied squares, so word must include letters already on
   * the board. Example: "CAT" placed horizontally at (5,3) with 'A' already at (6,3) writes C and
   * T and appends 5, 7 to xs and 3, 3 to ys.
   */
  public static void addStringWordToBoard(int x, int y, String word,
      boolean horizontal, ArrayList<ArrayList<Character>> board,
      ArrayList<Integer> xs, ArrayList<Integer> ys) {
    int currentX = x;
    int currentY = y;
    for (int i = 0; i < word.length(); i++) {
      // Only empty squares receive a letter; occupied ones are skipped
      if (board.get(currentX).get(currentY) == '_') {
        board.get(currentX).set(currentY, word.charAt(i)); // Do the move for the letter
        if (xs != null && ys != null) {
          xs.add(currentX);
          ys.add(currentY);
        }
      }
      if (!horizontal) {
        currentY++;
      } else {
        currentX++;
      }

    }
  }

	public static void addStringWordToBoard(int x, int y, String word,
			boolean horizontal, ArrayList<ArrayList<Character>> board) {
		addStringWordToBoard(x, y, word, horizontal, board, null, null);
	}

	public static void addWordToBoard(Word word,
			ArrayList<ArrayList<Character>> board) {
		addWordToBoard(word, board, null, null);
	}

  /** If xs and ys are provided, this will list all xs and ys of the tiles just
   * added **/
  public static void addWordToBoard(Word word,
      ArrayList<ArrayList<Character>> board, ArrayList<Integer> xs,
      ArrayList<Integer> ys) {
    if (word == null)
      return;

    // The start is the anchor minus the part before it: anchorX 7 with leftOrUpperPartSize 2
    // starts at x 5.
    if (word.horizontal) {
      addStringWordToBoard(word.anchorX - word.leftOrUpperPartSize,
          word.anchorY, word.word, true, board, xs, ys);
    } else {
      // Vertical words come from the transposed grid (see MoveConsolidator), so their anchors are
      // swapped back here: anchorY becomes x and the offset applies to y.
      addStringWordToBoard(word.anchorY, word.anchorX
          - word.leftOrUpperPartSize, word.word, false, board, xs, ys);
    }
  }

	/**
	 * Builds a new grid with transposed[x][y] = board[y][x], sized by DawgMoveGenerator.BOARD_SIZE
	 * rather than by the input.
	 */
	public static ArrayList<ArrayList<Character>> transposeBoard(
			ArrayList<ArrayList<Character>> board) {
		ArrayList<ArrayList<Character>> transposedBoard = new ArrayList<ArrayList<Character>>();
		for (int x = 0; x < DawgMoveGenerator.BOARD_SIZE; x++) {
			transposedBoard.add(new ArrayList<Character>(
					DawgMoveGenerator.BOARD_SIZE));
			for (int y = 0; y < DawgMoveGenerator.BOARD_SIZE; y++) {
				transposedBoard.get(x).add(board.get(y).get(x));
			}
		}
		return transposedBoard;

	}

	@Override
	public Board clone() {
		Board b = new Board(_boardSize);
		for (int x = 0; x < _boardSize; x++) {
			for (int y = 0; y < _boardSize; y++) {
				b.set(x, y, this.get(x, y));
			}
		}
		return b;
	}

	public void addStringWord(int x, int y, String word, boolean horizontal) {
		addStringWordToBoard(x, y, word, horizontal, _board);

	}

  public void addWord(Word word, ArrayList<Integer> xs, ArrayList<Integer> ys) {
    addWordToBoard(word, _board, xs, ys);
  }
	public void addWord(Word word) {
		addWordToBoard(word, _board);
	}

	
	
	public void clear() {
		for (int x = 0; x < _boardSize; x++) {
			for (int y = 0; y < _boardSize; y++) {
				set(x, y, '_');
			}
		}
	}

	public void display() {
		displayBoard(_board);
	}

	/**
	 * Appends cells with x outer and y inner, giving size*size characters.
	 */
	public String exportToString() {
		String str = "";
		for (int x = 0; x < _board.size(); x++) {
			for (int y = 0; y < _board.size(); y++) {
				str = str + this.getChar(x, y);
			}
		}
		return str;
	}

	/**
	 * Needs at least size*size characters in exportToString order; a shorter string throws
	 * StringIndexOutOfBoundsException after part of the grid is overwritten.
	 */
	public void restoreFromString(String boardStr) {
		int charIndex = 0;
		for (int x = 0; x < _board.size(); x++) {
			for (int y = 0; y < _board.size(); y++) {
				this.set(x, y, boardStr.charAt(charIndex));
				charIndex++;
			}
		}
	}

	public static void displayBoard(ArrayList<ArrayList<Character>> board) {
		System.out.print("    ");
		for (int x = 0; x < board.size(); x++) {
			String str = String.format("%d ", x % 10);
			System.out.print(str);
		}
		System.out.println();
		for (int y = 0; y < board.size(); y++) {
			String str = String.format("%2d  ", y);
			System.out.print(str);
			for (int x = 0; x < board.size(); x++) {
				System.out.print(String.valueOf(board.get(x).get(y)) + " ");
			}
			System.out.println();
		}
	}

	public Character get(int x, int y) {
		return _board.get(x).get(y);
	}

	/**
	 * Any lookup failure, such as an out-of-range index, reads as an empty square.
	 */
	public Character getWithNoException(int x, int y) {
		try {
			return _board.get(x).get(y);
		} catch (Exception e) {
			return '_';
		}
	}

	/**
	 * Coordinates outside 0..14 read as empty without touching the list.
	 */
	public char getCharWithNoException(int x, int y) {
		if (x > 14 || y > 14 || x < 0
				|| y < 0)
			return '_';
		return _board.get(x).get(y);
	}

	public char getChar(int x, int y) {
		return _board.get(x).get(y);
	}

	public void initBoardStructure() {
		for (int x = 0; x < _boardSize; x++) {
			_board.add(new ArrayList<Character>(_boardSize)); // Y size
			for (int y = 0; y < _boardSize; y++) {
				_board.get(x).add('_');
			}
		}
	}

	public void set(int x, int y, Character char1) {
		_board.get(x).set(y, char1);

	}

	public void set(int x, int y, char char1) {
		_board.get(x).set(y, char1);
	}
}
