/*
 * Character helpers on top of CharBase: a strict decimal digit value and optionally
 * case-insensitive equality.
 */
package text;

abstract class CharUtils extends CharBase {
    public static int digitValue(char ch){
        int digit = digitOf(ch, 10);
        if(digit < 0) throw new IllegalArgumentException("Char " + ch + " is not a decimal digit");
        return digit;
    }

    public static final boolean isCharEqual(char c1, char c2, boolean ignoreHack){
        if(c1 == c2) return true;
        if(!ignoreHack) return false;
        // Comparing the upper-case forms, then their lower-case forms, also catches letters whose
        // upper forms differ but whose lower forms agree.
        char c3 = Character.toUpperCase(c1);
        char c4 = Character.toUpperCase(c2);
        return c3 == c4 || Character.toLowerCase(c3) == Character.toLowerCase(c4);
    }
}
