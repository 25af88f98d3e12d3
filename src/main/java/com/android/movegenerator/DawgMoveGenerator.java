package com.android.movegenerator;

import app.scrabble.Move;
import app.scrabble.StringChars;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DawgMoveGenerator {
    public static byte boardSize = 15;
    public static boolean debugEnabled = false;
    protected ArrayList crossChecks;
    public ArrayList board;
    public BoardLayout layout;
    public TreeMap letterIndex;
    private boolean polishMode;
    private String rack;
    private Set excludedWords;
    // Each node holds the letter in bits 0-7, the last-sibling flag in bit 8,
    // the end-of-word flag in bit 9 and the index of its first child from bit 10 up.
    private int[] nodes;

    public DawgMoveGenerator(InputStream inputStream, String language) throws IOException {
        initLetterIndex(language);
        initCrossChecks();
        this.polishMode = language.equals("pl");
        DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(inputStream));
        readNodes(dataInputStream);
        dataInputStream.close();
    }

    public static void log(String format, Object... args) {
        if (debugEnabled) {
            System.out.printf("[CW_MoveGen] " + format, args);
            System.out.println();
        }
    }

    // Converts a little-endian int to big-endian.
    private int swapBytes(int value) {
        return ((value & 0xff) << 24) + ((0xff00 & value) << 8) + ((0xff0000 & value) >>> 8) + ((value & ~0xffffff) >>> 24);
    }

    private void readNodes(DataInputStream dataInputStream) throws IOException {
        int count = swapBytes(dataInputStream.readInt());
        this.nodes = new int[count];
        for (int i = 0; i < count; i++) {
            this.nodes[i] = swapBytes(dataInputStream.readInt());
        }
    }

    private void initCrossChecks() {
        int column = 0;
        this.crossChecks = new ArrayList(boardSize);
        while (column < boardSize) {
            this.crossChecks.add(new ArrayList(boardSize));
            for (byte row = (byte) 0; row < boardSize; row = (byte) (row + 1)) {
                ((ArrayList) this.crossChecks.get(column)).add(new ArrayList());
            }
            column++;
        }
    }

    private void initLetterIndex(String language) {
        this.letterIndex = new TreeMap();
        switch (language) {
            case "de":
                this.letterIndex.put('A', 1);
                this.letterIndex.put('B', 2);
                this.letterIndex.put('C', 3);
                this.letterIndex.put('D', 4);
                this.letterIndex.put('E', 5);
                this.letterIndex.put('F', 6);
                this.letterIndex.put('G', 7);
                this.letterIndex.put('H', 8);
                this.letterIndex.put('I', 9);
                this.letterIndex.put('J', 10);
                this.letterIndex.put('K', 11);
                this.letterIndex.put('L', 12);
                this.letterIndex.put('M', 13);
                this.letterIndex.put('N', 14);
                this.letterIndex.put('O', 15);
                this.letterIndex.put('P', 16);
                this.letterIndex.put('Q', 17);
                this.letterIndex.put('R', 18);
                this.letterIndex.put('S', 19);
                this.letterIndex.put('T', 20);
                this.letterIndex.put('U', 21);
                this.letterIndex.put('V', 22);
                this.letterIndex.put('W', 23);
                this.letterIndex.put('X', 24);
                this.letterIndex.put('Y', 25);
                this.letterIndex.put('Z', 26);
                this.letterIndex.put('\u00c4', 27);
                this.letterIndex.put('\u00d6', 28);
                this.letterIndex.put('\u00dc', 29);
                return;
            case "es":
                this.letterIndex.put('A', 1);
                this.letterIndex.put('B', 2);
                this.letterIndex.put('C', 3);
                this.letterIndex.put('D', 4);
                this.letterIndex.put('E', 5);
                this.letterIndex.put('F', 6);
                this.letterIndex.put('G', 7);
                this.letterIndex.put('H', 8);
                this.letterIndex.put('I', 9);
                this.letterIndex.put('J', 10);
                this.letterIndex.put('L', 11);
                this.letterIndex.put('M', 12);
                this.letterIndex.put('N', 13);
                this.letterIndex.put('O', 14);
                this.letterIndex.put('P', 15);
                this.letterIndex.put('Q', 16);
                this.letterIndex.put('R', 17);
                this.letterIndex.put('S', 18);
                this.letterIndex.put('T', 19);
                this.letterIndex.put('U', 20);
                this.letterIndex.put('V', 21);
                this.letterIndex.put('X', 22);
                this.letterIndex.put('Y', 23);
                this.letterIndex.put('Z', 24);
                this.letterIndex.put('\u00d1', 25);
                return;
            case "jp":
                this.letterIndex.put('A', 1);
                this.letterIndex.put('B', 2);
                this.letterIndex.put('D', 3);
                this.letterIndex.put('E', 4);
                this.letterIndex.put('F', 5);
                this.letterIndex.put('G', 6);
                this.letterIndex.put('H', 7);
                this.letterIndex.put('I', 8);
                this.letterIndex.put('K', 9);
                this.letterIndex.put('M', 10);
                this.letterIndex.put('N', 11);
                this.letterIndex.put('O', 12);
                this.letterIndex.put('P', 13);
                this.letterIndex.put('R', 14);
                this.letterIndex.put('S', 15);
                this.letterIndex.put('T', 16);
                this.letterIndex.put('U', 17);
                this.letterIndex.put('W', 18);
                this.letterIndex.put('Y', 19);
                this.letterIndex.put('Z', 20);
                return;
            case "pl":
                this.letterIndex.put('Ą', 0);
                this.letterIndex.put('Ń', 0);
                this.letterIndex.put('A', 1);
                this.letterIndex.put('B', 2);
                this.letterIndex.put('C', 3);
                this.letterIndex.put('D', 4);
                this.letterIndex.put('E', 5);
                this.letterIndex.put('F', 6);
                this.letterIndex.put('G', 7);
                this.letterIndex.put('H', 8);
                this.letterIndex.put('I', 9);
                this.letterIndex.put('J', 10);
                this.letterIndex.put('K', 11);
                this.letterIndex.put('L', 12);
                this.letterIndex.put('M', 13);
                this.letterIndex.put('N', 14);
                this.letterIndex.put('O', 15);
                this.letterIndex.put('P', 16);
                this.letterIndex.put('R', 17);
                this.letterIndex.put('S', 18);
                this.letterIndex.put('T', 19);
                this.letterIndex.put('U', 20);
                this.letterIndex.put('W', 21);
                this.letterIndex.put('Y', 22);
                this.letterIndex.put('Z', 23);
                this.letterIndex.put('Ó', 24);
                this.letterIndex.put('Ć', 25);
                this.letterIndex.put('Ę', 26);
                this.letterIndex.put('Ł', 27);
                this.letterIndex.put('Ś', 28);
                this.letterIndex.put('Ź', 29);
                this.letterIndex.put('Ż', 30);
                return;
            default:
                this.letterIndex.put('A', 1);
                this.letterIndex.put('B', 2);
                this.letterIndex.put('C', 3);
                this.letterIndex.put('D', 4);
                this.letterIndex.put('E', 5);
                this.letterIndex.put('F', 6);
                this.letterIndex.put('G', 7);
                this.letterIndex.put('H', 8);
                this.letterIndex.put('I', 9);
                this.letterIndex.put('J', 10);
                this.letterIndex.put('K', 11);
                this.letterIndex.put('L', 12);
                this.letterIndex.put('M', 13);
                this.letterIndex.put('N', 14);
                this.letterIndex.put('O', 15);
                this.letterIndex.put('P', 16);
                this.letterIndex.put('Q', 17);
                this.letterIndex.put('R', 18);
                this.letterIndex.put('S', 19);
                this.letterIndex.put('T', 20);
                this.letterIndex.put('U', 21);
                this.letterIndex.put('V', 22);
                this.letterIndex.put('W', 23);
                this.letterIndex.put('X', 24);
                this.letterIndex.put('Y', 25);
                this.letterIndex.put('Z', 26);
                return;
        }
    }

    private void insertChar(char[] chars, byte index, char c, byte length) {
        System.arraycopy(chars, index, chars, index + 1, (length - index) - 1);
        chars[index] = c;
    }

    private boolean isNotExcluded(String word) {
        return this.excludedWords == null || !this.excludedWords.contains(word.toUpperCase(Locale.ENGLISH));
    }

    private void extendLeftPart(ArrayList moves, int node, char[] word, byte position, char[] rack, byte rackSize, boolean blank, byte maxPosition, byte column, byte row) {
        if (node != 0) {
            int child = getChild(node);
            char letter = getLetter(node);
            word[position] = letter;
            if (blank) {
                word[position] = Character.toLowerCase(letter);
            }
            extendRightPart(moves, column, row, node, word, position, rack, rackSize, blank, position);
            if (rackSize > (byte) 0 && child != 0) {
                int nextPosition = position + 1;
                if (nextPosition <= maxPosition) {
                    char previous = 0;
                    for (byte index = (byte) 0; index < rackSize; index = (byte) (index + 1)) {
                        char tile = rack[index];
                        if (tile != previous) {
                            do {
                                if (tile != getLetter(child) && tile != '?') {
                                    if (tile < getLetter(child)) {
                                        break;
                                    }
                                } else {
                                    removeCharAt(rack, index, rackSize);
                                    extendLeftPart(moves, child, word, (byte) nextPosition, rack, (byte) (rackSize - 1), tile == '?', maxPosition, column, row);
                                    insertChar(rack, index, tile, rackSize);
                                    if (tile != '?') {
                                        child = getNextSibling(child);
                                        break;
                                    }
                                }
                                child = getNextSibling(child);
                            } while (child != 0);
                            // A blank tries every sibling, so the next tile starts over from the first child
                            if (tile == '?') {
                                child = getChild(node);
                            }
                            if (child == 0) {
                                return;
                            }
                            previous = tile;
                        }
                    }
                }
            }
        }
    }

    private void removeCharAt(char[] chars, byte index, byte length) {
        System.arraycopy(chars, index + 1, chars, index, (length - index) - 1);
    }

    public int findNode(char[] letters, int index, int length, int node) {
        char c = letters[index];
        while (node != 0) {
            if (c > getLetter(node)) {
                node = getNextSibling(node);
            } else if (c < getLetter(node)) {
                return -1;
            } else {
                if (length == index + 1 || length == 1) {
                    return node;
                }
                return findNode(letters, index + 1, length, getChild(node));
            }
        }
        return -2;
    }

    public void setRack(String rack) {
        this.rack = rack;
    }

    private void buildCrossCheck(int column, int row) {
        String prefix = "";
        String suffix = "";
        int above = row - 1;
        while (above >= 0 && ((Character) ((ArrayList) this.board.get(column)).get(above)).charValue() != '_') {
            prefix = ((char) (isKnownLetter(((Character) ((ArrayList) this.board.get(column)).get(above)).charValue()) ? ((Character) ((ArrayList) this.board.get(column)).get(above)).charValue() : Character.toUpperCase(((Character) ((ArrayList) this.board.get(column)).get(above)).charValue()))) + prefix;
            above--;
        }
        int below = row + 1;
        while (below < boardSize && ((Character) ((ArrayList) this.board.get(column)).get(below)).charValue() != '_') {
            suffix = suffix + ((char) (isKnownLetter(((Character) ((ArrayList) this.board.get(column)).get(below)).charValue()) ? ((Character) ((ArrayList) this.board.get(column)).get(below)).charValue() : Character.toUpperCase(((Character) ((ArrayList) this.board.get(column)).get(below)).charValue())));
            below++;
        }
        boolean[] found = new boolean[1];
        ((ArrayList) ((ArrayList) this.crossChecks.get(column)).get(row)).clear();
        if (prefix.length() == 0 && suffix.length() == 0) {
            for (Map.Entry entry : (Set<Map.Entry>) this.letterIndex.entrySet()) {
                ((ArrayList) ((ArrayList) this.crossChecks.get(column)).get(row)).add(entry.getKey());
            }
            return;
        }
        for (Map.Entry entry : (Set<Map.Entry>) this.letterIndex.entrySet()) {
            char letter = ((Character) entry.getKey()).charValue();
            String candidate = prefix + letter + suffix;
            searchWord(candidate, 0, rootNode(candidate.charAt(0)), found);
            if (isNotExcluded(candidate) && found[0]) {
                ((ArrayList) ((ArrayList) this.crossChecks.get(column)).get(row)).add(Character.valueOf(letter));
            }
        }
    }

    protected void buildAllCrossChecks() {
        for (int column = 0; column < boardSize; column++) {
            for (int row = 0; row < boardSize; row++) {
                if (((Character) ((ArrayList) this.board.get(column)).get(row)).charValue() == '_') {
                    buildCrossCheck(column, row);
                }
            }
        }
    }

    protected ArrayList findAnchors(int row) {
        ArrayList anchors = new ArrayList();
        if (row == 7) {
            if (((Character) ((ArrayList) this.board.get(7)).get(row)).charValue() == '_') {
                anchors.add((byte) 7);
            }
        }
        for (int column = 0; column < boardSize; column++) {
            if (((Character) ((ArrayList) this.board.get(column)).get(row)).charValue() == '_') {
                int left = column - 1;
                if (left < 0 || ((Character) ((ArrayList) this.board.get(left)).get(row)).charValue() == '_') {
                    int right = column + 1;
                    if (right >= boardSize || ((Character) ((ArrayList) this.board.get(right)).get(row)).charValue() == '_') {
                        int above = row - 1;
                        if (above < 0 || ((Character) ((ArrayList) this.board.get(column)).get(above)).charValue() == '_') {
                            int below = row + 1;
                            if (below >= boardSize || ((Character) ((ArrayList) this.board.get(column)).get(below)).charValue() == '_') {
                                continue;
                            }
                        }
                    }
                }
                anchors.add((byte) column);
            }
        }
        return anchors;
    }

    public int scoreWord(Move move, boolean fullScore, boolean checkWords, String[] invalidWord, boolean collectCrossWords, ArrayList crossWords) {
        if (checkWords && !isValidWord(move.word)) {
            invalidWord[0] = move.word;
            return -3;
        } else if (fullScore) {
            StringBuilder placedTiles = new StringBuilder();
            String remaining = this.rack;
            byte startColumn = (byte) (move.anchor - move.offset);
            byte crossCount = 0;
            int wordIndex = 0;
            byte placed = 0;
            byte blanks = 0;
            int wordScore = 0;
            int crossScore = 0;
            int multiplier = 1;
            for (byte column = startColumn; column < move.word.length() + startColumn; column = (byte) (column + 1)) {
                if (((Character) ((ArrayList) this.board.get(column)).get(move.line)).charValue() == '_') {
                    placed++;
                    if (this.layout.letterScore(move.word.charAt(wordIndex)) == 0) {
                        placedTiles.append("?");
                        if (remaining != null) {
                            remaining = StringChars.removeChar(remaining, '?');
                        }
                        blanks++;
                    } else {
                        placedTiles.append(move.word.charAt(wordIndex));
                        if (remaining != null) {
                            remaining = StringChars.removeChar(remaining, move.word.charAt(wordIndex));
                        }
                    }
                    switch (this.layout.bonuses.get(column).get(move.line)) {
                        case DL:
                            wordScore += this.layout.letterScore(move.word.charAt(wordIndex)) * 2;
                            move.letterBonusCount++;
                            break;
                        case DW:
                            wordScore += this.layout.letterScore(move.word.charAt(wordIndex));
                            move.wordBonusCount++;
                            multiplier *= 2;
                            break;
                        case NL:
                            wordScore += this.layout.letterScore(move.word.charAt(wordIndex));
                            break;
                        case TL:
                            wordScore += this.layout.letterScore(move.word.charAt(wordIndex)) * 3;
                            move.letterBonusCount++;
                            break;
                        case TW:
                            wordScore += this.layout.letterScore(move.word.charAt(wordIndex));
                            move.wordBonusCount++;
                            multiplier *= 3;
                            break;
                        default:
                            break;
                    }
                    String prefix = "";
                    for (int row = (byte) (move.line - 1); row >= 0; row = (byte) (row - 1)) {
                        char boardLetter = (Character) ((ArrayList) this.board.get(column)).get(row);
                        if (boardLetter == '_') {
                            break;
                        }
                        prefix = boardLetter + prefix;
                    }
                    String suffix = "" + move.word.charAt(wordIndex);
                    for (int row = (byte) (move.line + 1); row < boardSize; row = (byte) (row + 1)) {
                        char boardLetter = (Character) ((ArrayList) this.board.get(column)).get(row);
                        if (boardLetter == '_') {
                            break;
                        }
                        suffix = suffix + boardLetter;
                    }
                    if (prefix.length() <= 0 && suffix.length() <= 1) {
                        // A lone tile on an edge column with nothing between it and a triple word square
                        if (!move.challenged && (column == 0 || column == 14)) {
                            int row = move.line;
                            boolean open = false;
                            if (row > 0 && row < 4) {
                                open = true;
                                for (int square = 0; square < row; square++) {
                                    if (((Character) ((ArrayList) this.board.get(column)).get(square)).charValue() != '_') {
                                        open = false;
                                        break;
                                    }
                                }
                            } else if (row >= 4 && row < 7) {
                                open = true;
                                for (int square = row + 1; square <= 7; square++) {
                                    if (((Character) ((ArrayList) this.board.get(column)).get(square)).charValue() != '_') {
                                        open = false;
                                        break;
                                    }
                                }
                            } else if (row > 7 && row < 11) {
                                open = true;
                                for (int square = 7; square < row; square++) {
                                    if (((Character) ((ArrayList) this.board.get(column)).get(square)).charValue() != '_') {
                                        open = false;
                                        break;
                                    }
                                }
                            } else if (row >= 11 && row < 14) {
                                open = true;
                                for (int square = row + 1; square <= 14; square++) {
                                    if (((Character) ((ArrayList) this.board.get(column)).get(square)).charValue() != '_') {
                                        open = false;
                                        break;
                                    }
                                }
                            }
                            if (open) {
                                move.challenged = true;
                            }
                        }
                    } else {
                        crossCount++;
                        Move crossMove = new Move(prefix + suffix, move.line, column, (byte) prefix.length());
                        crossMove.horizontal = false;
                        if (collectCrossWords) {
                            crossWords.add(crossMove);
                        }
                        int crossWordScore = scoreWord(crossMove, false, checkWords, invalidWord, false, null);
                        if (crossWordScore == -3) {
                            return -3;
                        }
                        crossScore += crossWordScore;
                    }
                } else {
                    wordScore += this.layout.letterScore(move.word.charAt(wordIndex));
                }
                wordIndex++;
            }
            move.setSpan(crossCount, placed);
            move.blankCount = blanks;
            move.rackLeave = remaining;
            move.placedTiles = placedTiles.toString();
            int end = startColumn + move.word.length();
            if (end < boardSize) {
                switch (this.layout.bonuses.get(end).get(move.line)) {
                    case DW:
                        move.multiplier = 2;
                        break;
                    case TW:
                        move.multiplier = 3;
                        break;
                    default:
                        break;
                }
            }
            move.score = (short) (wordScore * multiplier + crossScore + (placed == 7 ? 50 : 0));
            return move.score;
        } else {
            int score = 0;
            int wordIndex = 0;
            int multiplier = 1;
            byte startRow = move.startRow();
            for (int row = startRow; row < move.word.length() + startRow; row = (byte) (row + 1)) {
                if (((Character) ((ArrayList) this.board.get(move.line)).get(row)).charValue() == '_') {
                    switch (this.layout.bonuses.get(move.line).get(row)) {
                        case DL:
                            score += this.layout.letterScore(move.word.charAt(wordIndex)) * 2;
                            break;
                        case DW:
                            score += this.layout.letterScore(move.word.charAt(wordIndex));
                            multiplier *= 2;
                            break;
                        case NL:
                            score += this.layout.letterScore(move.word.charAt(wordIndex));
                            break;
                        case TL:
                            score += this.layout.letterScore(move.word.charAt(wordIndex)) * 3;
                            break;
                        case TW:
                            score += this.layout.letterScore(move.word.charAt(wordIndex));
                            multiplier *= 3;
                            break;
                        default:
                            break;
                    }
                } else {
                    score += this.layout.letterScore(move.word.charAt(wordIndex));
                }
                wordIndex++;
            }
            return (short) (score * multiplier);
        }
    }

    public void extendRightPart(ArrayList moves, byte column, byte row, int node, char[] word, byte position, char[] rack, byte rackSize, boolean blank, byte anchorOffset) {
        if (((Character) ((ArrayList) this.board.get(column)).get(row)).charValue() != '_') {
            if (getLetter(node) != Character.toUpperCase(((Character) ((ArrayList) this.board.get(column)).get(row)).charValue())) {
                System.out.printf("ERROR ! nodeLetter %s != board letter %s", Character.valueOf(getLetter(node)), ((ArrayList) this.board.get(column)).get(row));
                throw new IllegalArgumentException("SERIOUS BUG in DawgMoveGenerator");
            }
        } else if (!((ArrayList) ((ArrayList) this.crossChecks.get(column)).get(row)).contains(Character.valueOf(getLetter(node)))) {
            return;
        }
        char letter = getLetter(node);
        word[position] = letter;
        if (blank) {
            word[position] = Character.toLowerCase(letter);
        }
        if (isEndOfWord(node)) {
            int next = column + 1;
            if ((next >= boardSize || ((Character) ((ArrayList) this.board.get(next)).get(row)).charValue() == '_') && position > (byte) 0) {
                Move move = new Move(new String(word, 0, position + 1), (byte) ((column - position) + anchorOffset), row, anchorOffset);
                if (isNotExcluded(move.word)) {
                    move.score = scoreWord(move, true, false, null, false, null);
                    moves.add(move);
                }
            }
        }
        int child = getChild(node);
        int next = column + 1;
        if (next < boardSize && child != 0) {
            if (((Character) ((ArrayList) this.board.get(next)).get(row)).charValue() != '_') {
                Character boardTile = (Character) ((ArrayList) this.board.get(next)).get(row);
                char boardLetter = boardTile;
                char upperLetter;
                if (!this.letterIndex.containsKey(boardTile)) {
                    upperLetter = Character.toUpperCase(boardLetter);
                } else {
                    upperLetter = boardLetter;
                }
                do {
                    if (upperLetter == getLetter(child)) {
                        extendRightPart(moves, (byte) next, row, child, word, (byte) (position + 1), rack, rackSize, upperLetter != boardLetter, anchorOffset);
                        return;
                    }
                    if (upperLetter < getLetter(child)) {
                        return;
                    }
                    child = getNextSibling(child);
                } while (child != 0);
                return;
            }
            if (rackSize > (byte) 0) {
                char previous = '\u0000';
                for (int index = 0; index < rackSize; index = (byte) (index + 1)) {
                    char tile = rack[index];
                    if (tile != previous) {
                        do {
                            if (tile != getLetter(child) && tile != '?') {
                                if (tile < getLetter(child)) {
                                    break;
                                }
                            } else {
                                removeCharAt(rack, (byte) index, rackSize);
                                extendRightPart(moves, (byte) next, row, child, word, (byte) (position + 1), rack, (byte) (rackSize - 1), tile == '?', anchorOffset);
                                insertChar(rack, (byte) index, tile, rackSize);
                                if (tile != '?') {
                                    child = getNextSibling(child);
                                    break;
                                }
                            }
                            child = getNextSibling(child);
                        } while (child != 0);
                        if (tile == '?') {
                            child = getChild(node);
                        }
                        if (child == 0) {
                            return;
                        }
                        previous = tile;
                    }
                }
            }
        }
    }

    public ArrayList generateMoves(String rack, Set excludedWords) {
        this.rack = rack;
        this.excludedWords = excludedWords;
        ArrayList moves = new ArrayList();
        buildAllCrossChecks();
        for (byte row = (byte) 0; row < boardSize; row = (byte) (row + 1)) {
            moves.addAll(movesForRow(rack, row));
        }
        return moves;
    }

    public ArrayList movesAtAnchor(String rack, byte column, byte row, ArrayList anchors) {
        ArrayList moves = new ArrayList();
        int previousColumn = column - 1;
        byte freeSquares;
        if (previousColumn >= 0 && ((Character) ((ArrayList) this.board.get(previousColumn)).get(row)).charValue() == '_') {
            freeSquares = countFreeSquares(column, anchors);
        } else {
            freeSquares = 0;
        }
        String upperCase = rack.toUpperCase(Locale.ENGLISH);
        byte length = (byte) upperCase.length();
        char[] tiles = new char[7];
        char[] word = new char[boardSize];
        upperCase.getChars(0, length, tiles, 0);
        Arrays.sort(tiles, 0, length);
        if (freeSquares < (byte) 1) {
            // The left part is already on the board
            LinkedList leftPart = new LinkedList();
            for (byte left = (byte) (column - 1); left >= 0; left = (byte) (left - 1)) {
                Character ch = (Character) ((ArrayList) this.board.get(left)).get(row);
                if (ch.charValue() == '_') {
                    break;
                }
                leftPart.addFirst(ch);
            }
            char[] upperLeft = new char[boardSize];
            for (byte index = (byte) 0; index < leftPart.size(); index = (byte) (index + 1)) {
                word[index] = ((Character) leftPart.get(index)).charValue();
                if (!isKnownLetter(((Character) leftPart.get(index)).charValue())) {
                    upperLeft[index] = Character.toUpperCase(((Character) leftPart.get(index)).charValue());
                } else {
                    upperLeft[index] = ((Character) leftPart.get(index)).charValue();
                }
            }
            int firstChild;
            if (leftPart.size() == 0) {
                firstChild = 1;
            } else if (leftPart.size() == 1) {
                int root = rootNode(upperLeft[0]);
                firstChild = root == 0 ? 0 : getChild(root);
            } else {
                int lastNode = findNode(upperLeft, 0, leftPart.size(), 1);
                if (lastNode < 1) {
                    return moves;
                }
                firstChild = getChild(lastNode);
            }
            if (firstChild == 0) {
                return moves;
            }
            char previous = 0;
            int node = firstChild;
            for (byte index = (byte) 0; index < length; index = (byte) (index + 1)) {
                char tile = tiles[index];
                if (tile != previous) {
                    do {
                        if (tile != getLetter(node) && tile != '?') {
                            if (tile < getLetter(node)) {
                                break;
                            }
                        } else {
                            removeCharAt(tiles, index, length);
                            extendRightPart(moves, column, row, node, word, (byte) leftPart.size(), tiles, (byte) (length - 1), tile == '?', (byte) leftPart.size());
                            insertChar(tiles, index, tile, length);
                            if (tile != '?') {
                                node = getNextSibling(node);
                                break;
                            }
                        }
                        node = getNextSibling(node);
                    } while (node != 0);
                    if (tile == '?') {
                        node = firstChild;
                    }
                    if (node == 0) {
                        return moves;
                    }
                    previous = tile;
                }
            }
        } else {
            char previous = 0;
            byte index = 0;
            while (index < length) {
                char tile = tiles[index];
                if (tile != previous) {
                    removeCharAt(tiles, index, length);
                    if (tile != '?') {
                        extendLeftPart(moves, rootNode(tile), word, (byte) 0, tiles, (byte) (length - 1), false, freeSquares, column, row);
                    } else {
                        for (Integer letterNode : (Collection<Integer>) this.letterIndex.values()) {
                            extendLeftPart(moves, letterNode.intValue(), word, (byte) 0, tiles, (byte) (length - 1), true, freeSquares, column, row);
                        }
                    }
                    insertChar(tiles, index, tile, length);
                    previous = tile;
                }
                index = (byte) (index + 1);
            }
        }
        return moves;
    }

    public ArrayList movesForRow(String rack, byte row) {
        ArrayList moves = new ArrayList();
        ArrayList anchors = findAnchors(row);
        Iterator it = anchors.iterator();
        while (it.hasNext()) {
            moves.addAll(movesAtAnchor(rack, ((Byte) it.next()).byteValue(), row, anchors));
        }
        return moves;
    }

    public int rootNode(char c) {
        return ((Integer) this.letterIndex.get(Character.valueOf(c))).intValue();
    }

    public boolean isKnownLetter(char c) {
        return this.letterIndex.get(Character.valueOf(c)) != null;
    }

    public byte countFreeSquares(byte column, ArrayList anchors) {
        byte count = 0;
        byte previous = (byte) (column - 1);
        while (true) {
            boolean free = false;
            if (previous >= 0 && !anchors.contains(previous)) {
                free = true;
            }
            if (!free) {
                return count;
            }
            count = (byte) (count + 1);
            previous = (byte) (previous - 1);
        }
    }

    boolean isEndOfWord(int node) {
        return (this.nodes[node] & 512) != 0;
    }

    public char getLetter(int node) {
        if (!this.polishMode) {
            return (char) (this.nodes[node] & 0xff);
        }
        // Polish letters are stored in the Windows-1250 code page
        byte code = (byte) (this.nodes[node] & 0xff);
        switch (code) {
            case -116:
                return 'Ś';
            case -113:
                return 'Ź';
            case -93:
                return 'Ł';
            case -91:
                return 'Ą';
            case -81:
                return 'Ż';
            case -58:
                return 'Ć';
            case -54:
                return 'Ę';
            case -47:
                return 'Ń';
            case -45:
                return 'Ó';
            default:
                return (char) code;
        }
    }

    int getChild(int node) {
        return (this.nodes[node] & ~0x3ff) >>> 10;
    }

    int getNextSibling(int node) {
        return (this.nodes[node] & 256) == 0 ? node + 1 : 0;
    }

    public boolean isValidWord(String word) {
        boolean[] found = {false};
        String upperCase = word.toUpperCase(Locale.ENGLISH);
        try {
            searchWord(upperCase, 0, rootNode(upperCase.charAt(0)), found);
        } catch (NullPointerException e) {
            found[0] = false;
            if (upperCase.charAt(0) != '?') {
                throw new NullPointerException("Error while checking word: " + upperCase);
            }
        }
        if (!found[0] && word.toUpperCase(Locale.ENGLISH).equals("ZEN")) {
            found[0] = true;
        }
        return found[0];
    }

    public void searchWord(String word, int index, int node, boolean[] found) {
        char c = word.charAt(index);
        while (true) {
            if (node > 0) {
                if (c > getLetter(node)) {
                    node = getNextSibling(node);
                } else if (c < getLetter(node)) {
                    found[0] = false;
                    return;
                } else if (word.length() == index + 1) {
                    if (isEndOfWord(node)) {
                        found[0] = true;
                    } else {
                        found[0] = false;
                    }
                    return;
                } else {
                    searchWord(word, index + 1, getChild(node), found);
                    return;
                }
            } else {
                found[0] = false;
                return;
            }
        }
    }
}
