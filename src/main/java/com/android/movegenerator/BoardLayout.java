package com.android.movegenerator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The tile set of a language (letter values and bag contents) and the premium squares of the
 * 15x15 board.
 */
public class BoardLayout {

    public enum SquareBonus { NL, DL, TL, DW, TW }

    // letter, count, value; '?' is the blank
    private static final HashMap<String, String> tileSets = new HashMap<>();
    static {
        tileSets.put("en", "A9,1 B2,3 C2,3 D4,2 E12,1 F2,4 G3,2 H2,4 I9,1 J1,8 K1,5 L4,1 M2,3 N6,1 O8,1 P2,3 Q1,10 "
                + "R6,1 S4,1 T6,1 U4,1 V2,4 W2,4 X1,8 Y2,4 Z1,10 ?2,0");
        tileSets.put("fr", "A9,1 B2,3 C2,3 D3,2 E15,1 F2,4 G2,2 H2,4 I8,1 J1,8 K1,10 L5,1 M3,2 N6,1 O6,1 P2,3 Q1,8 "
                + "R6,1 S6,1 T6,1 U6,1 V2,4 W1,10 X1,10 Y1,10 Z1,10 ?2,0");
        tileSets.put("it", "A14,1 B3,5 C6,2 D3,5 E11,1 F3,5 G2,8 H2,8 I12,1 L5,3 M5,3 N5,3 O15,1 P3,5 Q1,10 R6,2 "
                + "S6,2 T6,2 U5,3 V3,5 Z2,8 ?2,0");
        // The engine's Spanish alphabet has no digraph tiles (CH, LL, RR), so they are left out.
        tileSets.put("es", "A12,1 B2,3 C4,3 D5,2 E12,1 F1,4 G2,2 H2,4 I6,1 J1,8 L4,1 M2,3 N5,1 \u00d11,8 O9,1 P2,3 "
                + "Q1,5 R5,1 S6,1 T4,1 U5,1 V1,4 X1,8 Y1,4 Z1,10 ?2,0");
        tileSets.put("de", "A5,1 \u00c41,6 B2,3 C2,4 D4,1 E15,1 F2,4 G3,2 H4,2 I6,1 J1,6 K2,4 L3,2 M4,3 N9,1 O3,2 "
                + "\u00d61,8 P1,4 Q1,10 R6,1 S7,1 T6,1 U6,1 \u00dc1,6 V1,6 W1,3 X1,8 Y1,10 Z1,3 ?2,0");
        tileSets.put("nl", "A6,1 B2,3 C2,5 D5,2 E18,1 F2,4 G3,3 H2,4 I4,1 J2,4 K3,3 L3,3 M3,3 N10,1 O6,1 P2,3 Q1,10 "
                + "R5,2 S5,2 T5,2 U3,4 V2,4 W2,5 X1,8 Y1,8 Z2,4 ?2,0");
        tileSets.put("pl", "A9,1 \u01041,5 B2,3 C3,2 \u01061,6 D3,2 E7,1 \u01181,5 F1,5 G2,3 H2,3 I8,1 J2,3 K3,2 L3,2 "
                + "\u01412,3 M3,2 N5,1 \u01431,7 O6,1 \u00d31,5 P3,2 R4,1 S4,1 \u015a1,5 T3,2 U2,3 W4,1 Y4,2 Z5,1 "
                + "\u01791,9 \u017b1,5 ?2,0");
    }

    private final String language;
    private final HashMap<Character, Integer> values = new HashMap<>();
    private final char[] letters;
    public final ArrayList<ArrayList<SquareBonus>> bonuses = new ArrayList<>();

    public BoardLayout(String language) {
        this.language = language;
        StringBuilder bag = new StringBuilder();
        for (String tile : tileSets.get(language).split(" ")) {
            String[] countAndValue = tile.substring(1).split(",");
            values.put(tile.charAt(0), Integer.parseInt(countAndValue[1]));
            for (int i = Integer.parseInt(countAndValue[0]); i > 0; i--) {
                bag.append(tile.charAt(0));
            }
        }
        letters = bag.toString().toCharArray();
        for (int x = 0; x < 15; x++) {
            bonuses.add(new ArrayList<SquareBonus>(15));
            for (int y = 0; y < 15; y++) {
                bonuses.get(x).add(bonusAt(Math.min(x, 14 - x), Math.min(y, 14 - y)));
            }
        }
    }

    /** Premium square of the top-left quarter (0..7 each way); the board is symmetric. */
    private static SquareBonus bonusAt(int x, int y) {
        if ((x == 0 || x == 7) && (y == 0 || y == 7)) return x + y == 14 ? SquareBonus.DW : SquareBonus.TW;
        if (x == y && x < 5) return SquareBonus.DW;
        if ((x == 1 && y == 5) || (x == 5 && (y == 1 || y == 5))) return SquareBonus.TL;
        int key = Math.min(x, y) * 10 + Math.max(x, y);
        if (key == 3 || key == 26 || key == 37 || key == 66) return SquareBonus.DL;
        return SquareBonus.NL;
    }

    public String getLanguage() {
        return language;
    }

    /** The full bag, one char per tile, blanks as '?'. */
    public char[] getLetters() {
        return letters.clone();
    }

    /** Value of a tile; 0 for the blank '?' and for a lower-case letter (a placed blank). */
    public int letterScore(char c) {
        Integer value = values.get(c);
        return value == null || Character.isLowerCase(c) ? 0 : value;
    }
}
