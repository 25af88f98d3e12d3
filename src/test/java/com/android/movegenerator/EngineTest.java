/*
 * Loads the word lists shipped in src/main/assets into DawgMoveGenerator, each with a BoardLayout
 * for its language, and checks lookup, move generation and scoring against them. In the computer
 * test, MoveSelector lists moves on a board holding one word and ComputerPlayer picks one. The
 * chosen placement is then checked tile by tile against the rack and the board, and rescored
 * through scoreWord. The player test scores hand-built moves whose premium-square sums are worked
 * out in comments. Other tests cover each language's bag, move choice at the normal level and the
 * premium squares of the standard board.
 */
package com.android.movegenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;

import app.scrabble.Board;
import app.scrabble.ComputerPlayer;
import app.scrabble.Move;
import app.scrabble.MoveSelector;
import app.scrabble.Rack;

/** The move engine with the real dictionaries of src/main/assets. */
public class EngineTest {

    private static DawgMoveGenerator load(String asset, String lang) throws IOException {
        // The layout field is assigned after construction, and the computer test passes
        // generator.layout to MoveSelector.
        DawgMoveGenerator generator = new DawgMoveGenerator(new FileInputStream("src/main/assets/" + asset), lang);
        generator.layout = new BoardLayout(lang);
        return generator;
    }

    /** Every run of two or more tiles, across and down, is a word. */
    private static boolean allWordsValid(Board board, DawgMoveGenerator generator) {
        // Pass 0 reads row i cell by cell, and pass 1 reads column i through the same getCell with
        // its arguments swapped.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 15; i++) {
                String run = "";
                // j runs one step past the board, where c is forced to '_', so a run ending on the
                // last cell is still checked. For example, CAT in cells 12 to 14 is tested when j
                // reaches 15.
                for (int j = 0; j <= 15; j++) {
                    char c = j < 15 ? (pass == 0 ? board.getCell(i, j) : board.getCell(j, i)) : '_';
                    if (c != '_') {
                        run += c;
                    } else {
                        // Single letters are skipped because a lone tile forms no word in that
                        // direction. Any longer run missing from the dictionary fails the board.
                        if (run.length() > 1 && !generator.isValidWord(run)) return false;
                        run = "";
                    }
                }
            }
        }
        return true;
    }

    @Test
    public void dictionariesHoldTheirWords() throws IOException {
        String[][] cases = {
                {"sowpods2024.dat", "en", "QUIZ"}, {"nwl23.dat", "en", "COLOR"}, {"en_37k.dat", "en", "HOUSE"},
                {"fr_2024.dat", "fr", "ECOLE"}, {"fr_46k.dat", "fr", "MAISON"}, {"it_2025.dat", "it", "CASA"},
                {"it_50k.dat", "it", "CASA"}, {"fise.dat", "es", "A\u00d1O"}, {"es_61k.dat", "es", "CASA"},
                {"de.dat", "de", "\u00c4RGER"}, {"de_35k.dat", "de", "HAUS"}, {"nl.dat", "nl", "FIETS"},
                {"nl_43k.dat", "nl", "HUIS"}, {"pl.dat", "pl", "\u017b\u00d3\u0141W"}, {"pl_38k.dat", "pl", "M\u0104KA"}};
        for (String[] c : cases) {
            DawgMoveGenerator generator = load(c[0], c[1]);
            assertTrue(c[0] + " " + c[2], generator.isValidWord(c[2]));
            // Each list must also reject a non-word and a single letter, so a generator that
            // accepts everything cannot pass.
            assertFalse(c[0], generator.isValidWord("BBBB"));
            assertFalse(c[0], generator.isValidWord("A"));
        }
    }

    @Test
    public void computerFindsScoresAndPlaysALegalMove() throws IOException {
        String[][] cases = {{"sowpods2024.dat", "en", "HOUSE", "RETAIN?"},
                {"pl.dat", "pl", "\u017bABA", "\u0141\u0104KOSIE"}, {"de.dat", "de", "B\u00c4R", "\u00d6LTEINS"}};
        for (String[] c : cases) {
            DawgMoveGenerator generator = load(c[0], c[1]);
            Board board = new Board(15);
            // The word always ends on the centre column 7. HOUSE starts at 8 - 5 = 3 and fills
            // columns 3 to 7, and BÄR starts at 8 - 3 = 5.
            Board.fillWord(8 - c[2].length(), 7, c[2], true, board.cells, null, null);
            // This copy is the board before the move, used below for the contact check and for
            // rescoring.
            Board before = board.clone();
            ArrayList<Move> moves = new ArrayList<>();
            new MoveSelector(generator.layout, generator).pickBest(board.cells, c[3], null, moves);
            Move move = ComputerPlayer.chooseMove(moves, ComputerPlayer.Difficulty.god, 1, 0, true, c[3], 80,
                    new ArrayList<Move>(), 30f, ComputerPlayer.targetScore(c[1], false, ComputerPlayer.Difficulty.god));
            // The move must be a word placement of the NORMAL kind, not a pass.
            assertEquals(c[1], Move.MoveKind.NORMAL, move.moveKind);

            ArrayList xs = new ArrayList(), ys = new ArrayList();
            // fillFromMove puts the move on the board and lists the coordinates of the tiles it
            // placed in xs and ys.
            board.fillFromMove(move, xs, ys);
            String rack = c[3];
            boolean touches = false;
            for (int i = 0; i < xs.size(); i++) {
                int x = (Integer) xs.get(i), y = (Integer) ys.get(i);
                char tile = board.getCell(x, y);
                // A lowercase tile is a blank, so it must have come from a '?' on the rack.
                String fromRack = Character.isLowerCase(tile) ? "?" : "" + tile;
                assertTrue(c[1] + " tile " + tile, rack.contains(fromRack));
                // Each tile is removed once from the rack copy, so using a letter twice when the
                // rack holds it once fails. \Q and \E make '?' a literal character instead of a
                // regex quantifier.
                rack = rack.replaceFirst("\\Q" + fromRack + "\\E", "");
                // The neighbours are read from the board as it was before the move, so contact
                // means touching a tile already played, not one of the move's own tiles.
                touches |= before.getCellOrBlank(x - 1, y) != '_' || before.getCellOrBlank(x + 1, y) != '_'
                        || before.getCellOrBlank(x, y - 1) != '_' || before.getCellOrBlank(x, y + 1) != '_';
            }
            // The board already holds a word, so a legal move has to place at least one tile and
            // touch that word.
            assertTrue(c[1], xs.size() > 0 && touches);
            assertTrue(c[1] + " " + move, allWordsValid(board, generator));
            // the player's check of the same placement gives the same score
            generator.board = move.horizontal ? before.cells : Board.transpose(before.cells);
            // A fresh Move with the same word and position carries no score, so the score below is
            // computed again from scratch.
            Move again = new Move(move.word, move.anchor, move.line, move.offset);
            assertEquals(c[1], move.score, generator.scoreWord(again, true, true, new String[1], false, null));
            assertTrue(move.score > 0);
        }
    }

    @Test
    public void playerMoveIsCheckedAndScored() throws IOException {
        DawgMoveGenerator generator = load("sowpods2024.dat", "en");
        Board board = new Board(15);
        // The board starts empty, so ZEBRA and RETAINS are each scored as a lone word through the
        // centre.
        generator.board = board.cells;
        String[] error = new String[1];
        // ZEBRA from (3,7) to the centre: Z on a double letter, centre doubles the word
        generator.setRack("ZEBRAST");
        Move zebra = new Move("ZEBRA", (byte) 7, (byte) 7, (byte) 4);
        assertEquals((20 + 1 + 3 + 1 + 1) * 2, generator.scoreWord(zebra, true, true, error, true, new ArrayList()));
        // The leave is the rack minus the word's letters: ZEBRAST less ZEBRA leaves ST.
        assertEquals("ST", zebra.rackLeave);
        // a word not in the dictionary
        assertEquals(-3, generator.scoreWord(new Move("ZEBRQ", (byte) 7, (byte) 7, (byte) 4), true, true, error, true, new ArrayList()));
        assertEquals("ZEBRQ", error[0]);
        // seven tiles: RETAINS from the centre, I on a double letter, word doubled, 50 more
        assertEquals((1 + 1 + 1 + 1 + 2 + 1 + 1) * 2 + 50,
                generator.scoreWord(new Move("RETAINS", (byte) 7, (byte) 7, (byte) 0), true, true, error, true, new ArrayList()));

        // SO down the other way at x=8, hooking S onto ZEBRA: 1 + 1 on a double letter, + ZEBRAS 17
        Board.fillWord(3, 7, "ZEBRA", true, board.cells, null, null);
        // On the transposed board, down words become lines, so the down move SO is scored across.
        generator.board = Board.transpose(board.cells);
        ArrayList<Move> crossWords = new ArrayList<>();
        Move so = new Move("SO", (byte) 7, (byte) 8, (byte) 0);
        assertEquals(3 + 17, generator.scoreWord(so, true, true, error, true, crossWords));
        // crossWords receives the words formed across the placed tiles, here ZEBRA extended by the
        // S.
        assertEquals("ZEBRAS", crossWords.get(0).word);
        // the same hook with a blank S scores nothing for the S
        assertEquals(2 + 16, generator.scoreWord(new Move("sO", (byte) 7, (byte) 8, (byte) 0), true, true, error, false, null));
        // a cross word not in the dictionary
        assertEquals(-3, generator.scoreWord(new Move("AT", (byte) 7, (byte) 8, (byte) 0), true, true, error, false, null));
        // The A placed on row 7 turns ZEBRA into ZEBRAA, so the rejected cross word is reported,
        // not AT.
        assertEquals("ZEBRAA", error[0]);
    }

    @Test
    public void bagHoldsEachLanguagesTileSet() {
        String[] codes = {"en", "fr", "it", "es", "de", "nl", "pl"};
        int[] sizes = {100, 102, 120, 97, 102, 102, 100};
        for (int i = 0; i < codes.length; i++) {
            Rack bag = new Rack(new BoardLayout(codes[i]));
            assertEquals(codes[i], sizes[i], bag.size());
            // Deleting every character except '?' leaves only the blanks, and each set must hold
            // exactly two.
            assertEquals(2, bag.toString().replaceAll("[^?]", "").length());
            // For en the bag goes from 100 tiles to 93 after drawing 7, then 94 after one tile is
            // returned, then 0.
            String drawn = bag.drawString(7);
            assertEquals(7, drawn.length());
            assertEquals(sizes[i] - 7, bag.size());
            bag.addTile(drawn.charAt(0));
            assertEquals(sizes[i] - 6, bag.size());
            // Asking for 200 tiles, more than any of these bags holds, draws everything that
            // remains.
            assertEquals(sizes[i] - 6, bag.drawTiles(200).size());
            assertEquals(0, bag.size());
        }
        BoardLayout pl = new BoardLayout("pl");
        assertEquals(9, pl.letterScore('\u0179'));
        assertEquals(0, pl.letterScore('?'));
        // Lowercase letters are played blanks and, like '?', score 0.
        assertEquals(0, pl.letterScore('a'));
        assertEquals(10, new BoardLayout("en").letterScore('Q'));
        assertEquals(8, new BoardLayout("de").letterScore('\u00d6'));
    }

    @Test
    public void levelsBelowExpertGoOutRatherThanKeepTilesWhenTheBagIsEmpty() {
        Move goingOut = new Move(Move.MoveKind.NORMAL, "");
        goingOut.score = 4;
        Move keepingThree = new Move(Move.MoveKind.NORMAL, "QZX");
        keepingThree.score = 5;
        ArrayList<Move> moves = new ArrayList<>();
        moves.add(goingOut);
        moves.add(keepingThree);
        // assertSame requires this exact going-out move. At the normal level it is chosen over the
        // 5-point move that would keep Q, Z and X.
        assertSame(goingOut, ComputerPlayer.chooseMove(moves, ComputerPlayer.Difficulty.normal, 1, 0, true, "QZXAB", 0,
                new ArrayList<Move>(), 30f, 30f));
    }

    @Test
    public void boardHasTheStandardPremiumSquares() {
        BoardLayout layout = new BoardLayout("en");
        int[] counts = new int[5];
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 15; y++) {
                // Each square is counted once under its bonus's ordinal, and the layout must be
                // symmetric about the main diagonal.
                BoardLayout.SquareBonus bonus = layout.bonuses.get(x).get(y);
                counts[bonus.ordinal()]++;
                assertEquals(bonus, layout.bonuses.get(y).get(x));
            }
        }
        assertEquals(8, counts[BoardLayout.SquareBonus.TW.ordinal()]);
        assertEquals(17, counts[BoardLayout.SquareBonus.DW.ordinal()]);
        assertEquals(12, counts[BoardLayout.SquareBonus.TL.ordinal()]);
        // 8 + 17 + 12 + 24 = 61 premium squares out of 225, and the 17 double-word squares include
        // the centre.
        assertEquals(24, counts[BoardLayout.SquareBonus.DL.ordinal()]);
        assertEquals(BoardLayout.SquareBonus.DW, layout.bonuses.get(7).get(7));
        assertEquals(BoardLayout.SquareBonus.TL, layout.bonuses.get(9).get(13));
        assertEquals(BoardLayout.SquareBonus.DL, layout.bonuses.get(12).get(8));
        assertNotEquals(BoardLayout.SquareBonus.DL, layout.bonuses.get(7).get(8));
    }
}
