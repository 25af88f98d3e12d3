package com.android.movegenerator;

import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ranks moves by a value that depends on the mode. The strategy modes cache it in Word._value, and
 * the cache is not keyed by mode, so a word keeps its first strategy value under any later
 * evaluator.
 */
public class WordEvaluator implements Comparator<Word> {

    public enum ValueMode {
        QUALITY_ONLY,
        QUALITY_AND_BASIC_STRATEGY,
        QUALITY_AND_MEDIUM_STRATEGY,
        SCORE_ONLY,
        SCORE_AND_BEST_STRATEGY
    };
    ValueMode _mode;
    int _bagSize;
    /**
     * Y is not treated as a vowel.
     */
    private static final Pattern _regexVowelsPattern = Pattern.compile("[AEIOUÄÖÜĘĄÓ]");
    /**
     * The left value counts once per copy of a letter in the leave. The right value is added again
     * for each earlier copy of the same letter. Example: "EE" gives 4 + (4 + 1 * -2.5) = 5.5.
     */
    private static final HashMap<Character, Pair<Float, Float>> mapOfLettersValues = new HashMap<>();
    static {
        mapOfLettersValues.put('A', new Pair<>( 1f, -3f));
        mapOfLettersValues.put('B', new Pair<>( -3.5f, -3f));
        mapOfLettersValues.put('C', new Pair<>( -0.5f, -3.5f));
        mapOfLettersValues.put('D', new Pair<>( 0f, -2.5f));
        mapOfLettersValues.put('E', new Pair<>( 4f, -2.5f));
        mapOfLettersValues.put('F', new Pair<>( -2f, -2f));
        mapOfLettersValues.put('G', new Pair<>( -2.5f, -2.5f));
        mapOfLettersValues.put('H', new Pair<>( 0.5f, -3.5f));
        mapOfLettersValues.put('I', new Pair<>( -0.5f, -4f));
        mapOfLettersValues.put('J', new Pair<>( -3f, -4f));
        mapOfLettersValues.put('K', new Pair<>( -2.5f, -3f));
        mapOfLettersValues.put('L', new Pair<>( -1f, -2f));
        mapOfLettersValues.put('M', new Pair<>( -1f, -2f));
        mapOfLettersValues.put('N', new Pair<>( 0.5f, -2.5f));
        mapOfLettersValues.put('O', new Pair<>( -1.5f, -3.5f));
        mapOfLettersValues.put('P', new Pair<>( -1.5f, -2.5f));
        mapOfLettersValues.put('Q', new Pair<>( -11.5f, -15f));
        mapOfLettersValues.put('R', new Pair<>( 1.5f, -3.5f));
        mapOfLettersValues.put('S', new Pair<>( 7.5f, -4f));
        mapOfLettersValues.put('T', new Pair<>( 0f, -2.5f));
        mapOfLettersValues.put('U', new Pair<>( -3f, -3f));
        mapOfLettersValues.put('V', new Pair<>( -5.5f, -3.5f));
        mapOfLettersValues.put('W', new Pair<>( -4f, -4.5f));
        mapOfLettersValues.put('X', new Pair<>( 3.5f, -4.5f));
        mapOfLettersValues.put('Y', new Pair<>( -2f, -4.5f));
        mapOfLettersValues.put('Z', new Pair<>( 2f, -4f));
        mapOfLettersValues.put('?', new Pair<>( 24.5f, -15f));
    }

    public WordEvaluator(ValueMode mode, int bagSize) {
        this._mode = mode;
        this._bagSize = bagSize;
    }

    private float computeMultiplierAfterWordPenalty(Word w) {
        // Example: a multiplier of 3 after the word costs 3, unless the word ends in S.
        return (w.word.toUpperCase().endsWith("S") || w._multiplierAfterTheWord <= 1) ? 0f : w._multiplierAfterTheWord;
    }

    private float computeBlankPenalty(Word w) {
        float penalty = 0f;
        // With tiles in the bag, using a blank is penalized. With the bag empty, not using one is.
        if (_bagSize>0) { //if there are tiles in bag, try to reserve blanks for later
            if (w._nbBlanksUsed > 0) {
                penalty = 1f;
            }
        } else {    //try to use all blank tiles before anything else
            if (w._nbBlanksUsed <= 0) {
                penalty = 1f;
            }
        }
        return penalty;
    }

    /**
     * Compute the value of a given rack leave, from the value of each letter left (with a penalty
     * for duplicates) and from the balance between vowels and consonants.
     * @param w the word whose rack leave is evaluated
     * @return the value of the rack leave
     */
    private float computeRackLeaveValue(Word w) {
        float value = 0;

        HashMap<Character, Byte> mapOfDuplicateLeaves = new HashMap<>();
        for (int i=0; i < w._rackLeave.length(); i++) {
            final char charLeave = w._rackLeave.charAt(i);

            //compute the value of the rack
            Pair<Float, Float> val = mapOfLettersValues.get(charLeave);
            // Characters missing from the map add nothing to the letter values.
            if (val != null) {
                Byte nbDup = mapOfDuplicateLeaves.get(charLeave);
                if (nbDup == null) {
                    mapOfDuplicateLeaves.put(charLeave, (byte)1);
                    value += val.getLeft();
                } else {
                    value += val.getLeft() + nbDup * val.getRight();
                    mapOfDuplicateLeaves.put(charLeave, (byte)(nbDup+1));
                }
            }
        }

        //balance of vowels and consonants in the leave (blanks excluded):
        /*
            v = min(3 * vowels + 1 - length, 2 * length - 3 * vowels)
         */
        final String remainLeave = w._rackLeave.replace("?", "");
        byte nbVowels = 0;
        Matcher matcherVowels = _regexVowelsPattern.matcher(remainLeave);
        while (matcherVowels.find()) {
                    nbVowels += 1;
        }
        final int vowelsTimesThree = nbVowels * 3;
        // Examples: "AEN" gives min(4, 0) = 0, "RST" gives min(-2, 6) = -2 and "AEI" gives min(7,
        // -3) = -3.
        float v = Math.min(vowelsTimesThree + 1 - remainLeave.length(), remainLeave.length() * 2 - vowelsTimesThree);

        return value+v;
    }

    private float computeVerticalPenalty(Word w) {
        float penalty = 0;
        //apply a slight penalty to vertical words while the bag is still almost full
        if (_bagSize >= 86 && !w.horizontal) {
            penalty = 0.1f;
        }
        return penalty;
    }

    public float getValue(Word w) {
        // SCORE_ONLY and QUALITY_ONLY return without caching.
        if (w._value > -100) {
            return w._value;
        }

        switch (_mode) {
            case SCORE_ONLY:
                return w.score;

            case QUALITY_ONLY:
                return w.quality;

            case QUALITY_AND_BASIC_STRATEGY: {
                if (_bagSize > 0) {
                    w._value = w.quality - computeMultiplierAfterWordPenalty(w) - computeBlankPenalty(w) - computeVerticalPenalty(w);
                } else {
                    // With the bag empty: score minus 4 per letter kept. Score 10 with a leave of
                    // "AB" gives 2.
                    w._value = w.score - w._rackLeave.length() * 4f;
                }
                return w._value;
            }

            case QUALITY_AND_MEDIUM_STRATEGY: {
                        w._value = w.quality - computeMultiplierAfterWordPenalty(w) - computeBlankPenalty(w)
                            + ((float)w._nbBluePremiumTilesCovered * 0.2f) + ((float)w._nbRedPremiumTilesCovered * 2f)
                            - computeVerticalPenalty(w);
                return w._value;
            }

            case SCORE_AND_BEST_STRATEGY: {
                if (_bagSize>0) { //if there are tiles in bag, use this leave strategy
                    w._value = w.score + computeRackLeaveValue(w) - computeVerticalPenalty(w);
                } else {
                    // With the bag empty, the leave no longer matters, so only the score counts.
                    w._value = w.score;
                }
                return w._value;
            }
        }

        // Reached by no listed mode.
        return w.score;
    }

    @Override
    public int compare(Word o1, Word o2) {
        return Float.compare(getValue(o1), getValue(o2));
    }
}
