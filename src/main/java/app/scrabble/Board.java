package app.scrabble;

import com.android.movegenerator.DawgMoveGenerator;

import java.util.ArrayList;

/**
 * Simple implementation of the board
 */
public class Board {
    public int size;
    public ArrayList cells;

    public Board(int size) {
        this.size = size;
        cells = new ArrayList(size);
        initCells();
    }

    /**
     * x is the column (a tile's positionX) and y the row. With down true the word runs along x,
     * across the board, as fillPlacement passes for a horizontal move; else it runs along y. The
     * word must fit inside the board, or the list access throws.
     */
    public static void fillWord(int x, int y, String word, boolean down, ArrayList cells, ArrayList xChanged, ArrayList yChanged) {
        int y2 = y;
        for (int i = 0; i < word.length(); i++) {
            // Occupied cells are skipped but the word index still advances, which keeps later
            // letters aligned. Only newly written cells are recorded.
            if ((char) ((ArrayList)cells.get(x)).get(y2) == '_') { // don't overwrite existing letters!
                ((ArrayList)cells.get(x)).set(y2, word.charAt(i));
                if (xChanged != null && yChanged != null) {
                    xChanged.add(x);
                    yChanged.add(y2);
                }
            }
            if (!down) {
                y2++;
            } else {
                x++;
            }
        }
    }

    /**
     * Fills the board with a word placed by a move
     * @param move Move (can be null)
     * @param cells Existing board to overwrite
     * @param xChanged Arraylist to hold X coords of cells changed (can be null)
     * @param yChanged Arraylist to hold Y coords of cells changed (can be null)
     */
    public static void fillPlacement(Move move, ArrayList cells, ArrayList xChanged, ArrayList yChanged) {
        if (move != null) {
            if (move.horizontal) {
                // The start is position minus offset, so position 7 with offset 2 starts at index
                // 5. For a vertical move, line is the column.
                fillWord(move.anchor - move.offset, move.line, move.word, true, cells, xChanged, yChanged);
            } else {
                fillWord(move.line, move.anchor - move.offset, move.word, false, cells, xChanged, yChanged);
            }
        }
    }

    public static ArrayList transpose(ArrayList origBoard) {
        ArrayList newBoard = new ArrayList();
        // Sized by DawgMoveGenerator.boardSize, not by origBoard. The input must be at least that
        // large in both directions. Cell [i][j] takes orig[j][i].
        for (int i = 0; i < DawgMoveGenerator.boardSize; i++) {
            newBoard.add(new ArrayList(DawgMoveGenerator.boardSize));
            for (int j = 0; j < DawgMoveGenerator.boardSize; j++) {
                ((ArrayList)newBoard.get(i)).add((Character)((ArrayList)origBoard.get(j)).get(i));
            }
        }
        return newBoard;
    }

    /**
     * Fills the board with a word placed by a move
     * @param move Move
     * @param xChanged Arraylist to hold X coords of cells changed (can be null)
     * @param yChanged Arraylist to hold Y coords of cells changed (can be null)
     */
    public void fillFromMove(Move move, ArrayList xChanged, ArrayList yChanged) {
        fillPlacement(move, cells, xChanged, yChanged);
    }

    public void clear() {
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                setCell(i, j, '_');
            }
        }
    }

    @Override
    public Board clone() {
        // The copy starts as all blank squares and then takes each cell, so the two boards share
        // no row lists.
        Board board = new Board(size);
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                board.setCell(i, j, getCell(i, j));
            }
        }
        return board;
    }

    /**
     * Returns a single cell
     * @param x column index
     * @param y row index
     * @return The character at that location
     */
    public Character getCell(int x, int y) {
        return (Character)((ArrayList)cells.get(x)).get(y);
    }

    /**
     * Returns a single cell, or a blank square if the location is out of range
     * @param x column index
     * @param y row index
     * @return The character at that location
     */
    public Character getCellOrBlank(int x, int y) {
        // Any index outside the board, including negative ones, reads as a blank square.
        try {
            return (Character)((ArrayList)cells.get(x)).get(y);
        } catch (Exception e) {
            return '_';
        }
    }

    /**
     * Initializes a size * size board of blank squares
     */
    public void initCells() {
        for (int i = 0; i < size; i++) {
            cells.add(new ArrayList(size));
            for (int j = 0; j < size; j++) {
                ((ArrayList)cells.get(i)).add('_');
            }
        }
    }

    /**
     * Sets the given cell
     * @param x column index
     * @param y row index
     * @param letter the letter to place
     */
    public void setCell(int x, int y, char letter) {
        ((ArrayList)cells.get(x)).set(y, letter);
    }
}
