package com.android.movegenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Chooses the Droid's move from the full list of legal moves, using an intelligence level, an
 * optional strategy and the Droid's past moves. Everything is static.
 */
public class MovePicker {

    public enum Intelligence {
        idiot_beginner,
        beginner,
        normal,
        expert,
        very_expert,
        god
    }

    /**
     * Half-width of the score window around the target score. With a target of 20, moves scoring
     * 13 to 27 are compared by quality.
     */
    public static final int MAX_HALFRANGE_OF_SCORES_TO_BE_COMPARED_BY_QUALITY = 7;
    /**
     * The upper edge of the window never drops below this, so any target of -3 or less still
     * admits moves scoring up to 4.
     */
    private static final int MIN_ELIGIBLE_SCORE_HIGH_BOUND = 4;
    /**
     * There is no entry for god. Only the non-god branch reads this map, so get() never misses.
     */
    private static final Map<Intelligence, Integer> INTEL_MEAN_SCORES_MAP = Collections.synchronizedMap(new EnumMap<Intelligence, Integer>(Intelligence.class));
    static {
        INTEL_MEAN_SCORES_MAP.put(Intelligence.idiot_beginner, 6);
        INTEL_MEAN_SCORES_MAP.put(Intelligence.beginner, 9);
        INTEL_MEAN_SCORES_MAP.put(Intelligence.normal, 13);
        INTEL_MEAN_SCORES_MAP.put(Intelligence.expert, 19);
        INTEL_MEAN_SCORES_MAP.put(Intelligence.very_expert, 23);
    }
    private static final int BIG_MOVE_PLAYER_SKILL_THRESHOLD = 24;
    /**
     * nextInt(5) gives 0..4, so the target moves by at most 4 points either way.
     */
    public static final int MAX_RANDOM_DIFF = 5;
    private static final int BIG_MOVE_SCORE_THRESHOLD = 40;

    public static boolean isBigMoveWord(Word w) {
        return isBigMove(w);
    }

    /**
     * Only NORMAL moves count as BIG. PASS, SWAP and FINAL never do, whatever their score.
     */
    private static boolean isBigMove(Word w) {
        return (w.type == Word.Type.NORMAL && w.score >= BIG_MOVE_SCORE_THRESHOLD);
    }

    private static void debugShowAllLegalMoves(ArrayList<Word> words) {
        System.out.println("*** "+words.size()+" legal moves: ");
        int i = 0;
        for (Word w : words) {
            System.out.print(w + " , ");
            // Prints 15 moves per line.
            if ((++i % 15) == 0)
                System.out.println();
        }
        System.out.println("*END*");
    }

    /**
     * Picks the move to play among all legal moves.
     *
     * Unless the intelligence is god, a target score is computed from the mean score of the
     * intelligence level:
     *
     *      idiot_beginner: 6, beginner: 9, normal: 13, expert: 19, very_expert: 23
     *
     * multiplied by the number of turns the Droid has played (plus one), minus the Droid's current
     * score, with a small random component. The moves whose score lies within
     * MAX_HALFRANGE_OF_SCORES_TO_BE_COMPARED_BY_QUALITY points around that target are then compared
     * by quality (and strategy if enabled).
     *
     * @param words all legal moves, sorted by ascending score
     * @param intelligence default intelligence level
     * @param nbDroidTurns:  0 if Droid hasn't played yet
     * @param droidCurrentScore the Droid's current score
     * @param isStrategyEnabled TRUE if the user wants a strategy to be applied
     * @param rack the current rack
     * @param numberOfTilesLeftInBag number of tiles left in bag
     * @param droidWordHistory the moves already played by the Droid
     * @param playerSkill the skill of the player
     * @return  the selected Word
     */
    public static Word smartlyPickMoveFromExhaustiveList(
            ArrayList<Word> words,
            Intelligence intelligence,
            int nbDroidTurns,
            int droidCurrentScore,
            boolean isStrategyEnabled,
            String rack,
            int numberOfTilesLeftInBag,
            List<Word> droidWordHistory,
            float playerSkill) {

        // Limit the BIG moves (NORMAL moves scoring BIG_MOVE_SCORE_THRESHOLD points or more) played by
        // the Droid when the strategy is enabled and the player skill is below BIG_MOVE_PLAYER_SKILL_THRESHOLD.
        if (isStrategyEnabled && playerSkill < BIG_MOVE_PLAYER_SKILL_THRESHOLD) {

            //odds (in %) of allowing a BIG move:
            //- 1% if the last two moves were BIG, 5% if the last move was BIG, 100% otherwise
            //- further capped by the total number of BIG moves already played by the Droid

            int pctToAllowBigMove;
            // Only the last two history entries set the base odds. An empty history gives 100.
            if (droidWordHistory.size() > 0 && isBigMove(droidWordHistory.get(droidWordHistory.size()-1))) {
                if (droidWordHistory.size() > 1 && isBigMove(droidWordHistory.get(droidWordHistory.size()-2))) {
                    DawgMoveGenerator.debugf("last 2 moves were BIG.");
                    pctToAllowBigMove = 1;
                } else {
                    DawgMoveGenerator.debugf("last move was BIG.");
                    pctToAllowBigMove = 5;
                }
            } else {
                pctToAllowBigMove = 100;
            }
            // The count over the whole history can only lower the odds. A BIG last move (5) with 1
            // BIG move in all stays at min(5, 30) = 5. No recent BIG move but 2 in all gives 10.
            int nbDroidBigMoves = 0;
            for (Word w : droidWordHistory) {
                if (isBigMove(w)) {
                    nbDroidBigMoves++;
                }
            }
            if (nbDroidBigMoves > 2) {
                DawgMoveGenerator.debugf("3 or more BIG moves have been played by Droid.");
                pctToAllowBigMove = Math.min(pctToAllowBigMove, 1);
            } else if (nbDroidBigMoves > 1) {
                DawgMoveGenerator.debugf("2 BIG moves have been played by Droid.");
                pctToAllowBigMove = Math.min(pctToAllowBigMove, 10);
            } else if (nbDroidBigMoves > 0) {
                DawgMoveGenerator.debugf("1 BIG move has been played by Droid.");
                pctToAllowBigMove = Math.min(pctToAllowBigMove, 30);
            }

            Random rand = new Random();
            // n is in 0..99, so BIG moves survive with a probability of exactly pctToAllowBigMove
            // percent; 100 always keeps them.
            final int n = rand.nextInt(100);
            DawgMoveGenerator.debugf("odds of allowing a BIG move = %d%%", pctToAllowBigMove);
            if (n >= pctToAllowBigMove) {
                DawgMoveGenerator.debugf("BIG moves are not allowed for this Droid turn. Bag size: %d", numberOfTilesLeftInBag);
                // This changes the caller's list, and every later step, fallbacks included, sees
                // the filtered list.
                words.removeIf(w -> isBigMove(w));
            }
        }

        Word selectedWord = null;
        if (intelligence == Intelligence.god && isStrategyEnabled) {
            if (isSwapAllowed(numberOfTilesLeftInBag)) { //generate only small swaps
                // Each subset becomes the rack leave of a SWAP move. Sorted letters in a set mean
                // repeated letters give each leave once. The subset as long as the rack is never
                // added.
                for (String subset : generateAllRackSubsets(rack)) {
                    if (subset.length() < rack.length()) { //discard the "swap all" move
                        Word swapWord = new Word(Word.Type.SWAP, subset);
                        words.add(swapWord);
                    }
                }
            }
            // The PASS move keeps the list non-empty, because Collections.max throws
            // NoSuchElementException on an empty collection.
            words.add(new Word(Word.Type.PASS, rack));

            selectedWord = Collections.max(words, new WordEvaluator(WordEvaluator.ValueMode.SCORE_AND_BEST_STRATEGY, numberOfTilesLeftInBag));
        } else if (intelligence != Intelligence.god) {
            //1. Randomize the target score by less than MAX_RANDOM_DIFF points either way
            final int r = new Random().nextInt(MAX_RANDOM_DIFF);
            final int x = new Random().nextBoolean() ? r * -1 : r;
            // Example: normal (13), 2 turns played, score 30, x = -2 gives -2 + 13 * 3 - 30 = 7. A
            // Droid behind its mean pace gets a higher target.
            final int targetScore = x + INTEL_MEAN_SCORES_MAP.get(intelligence) * (1 + nbDroidTurns) - droidCurrentScore;

            DawgMoveGenerator.debugf("Target score: %s", targetScore);

            final int highestEligibleScore = Math.max(MIN_ELIGIBLE_SCORE_HIGH_BOUND,
                    targetScore+MAX_HALFRANGE_OF_SCORES_TO_BE_COMPARED_BY_QUALITY);

            //relax constraints when we are running out of tiles:
            int lowestEligibleScore = (numberOfTilesLeftInBag<= 0 && isStrategyEnabled) ?
                    0 : targetScore - MAX_HALFRANGE_OF_SCORES_TO_BE_COMPARED_BY_QUALITY;

            ArrayList<Word> wordsHighestScoreFirst = new ArrayList<>();
            // This scan relies on the list being sorted by ascending score. It skips moves above
            // the high edge and stops at the first one below the low edge. Target 7 gives the
            // window 0..14, collected highest first.
            int i = words.size()-1;
            while (i >= 0) {
                Word w = words.get(i);
                if (w.score <= highestEligibleScore) {
                    if (w.score < lowestEligibleScore) {
                        break;
                    }
                    wordsHighestScoreFirst.add(w);
                }
                i -= 1;
            }

            DawgMoveGenerator.debugf("%d eligible words", wordsHighestScoreFirst.size());

            if (wordsHighestScoreFirst.size() <= 0) { //no word within the eligible score range
                // => choose the highest-scoring move that doesn't exceed the target score,
                // or the first move of the list if there is none.
                selectedWord = words.size()>0 ? words.get(0) : null;
                i = words.size()-1;
                while (i >= 0) {
                    Word w = words.get(i);
                    if (w.score <= targetScore) {
                        selectedWord = w;
                        break;
                    }
                    i -= 1;
                }

            } else { //found an eligible word: we will now choose the best one among the eligible words

                //2. Choose the word with the highest value: quality combined with a strategy if strategy is enabled,
                // quality only otherwise
                if (isStrategyEnabled) {
                    // very_expert alone gets the medium strategy. Lower levels get the basic one.
                    if (intelligence == Intelligence.very_expert) {
                        selectedWord = Collections.max(wordsHighestScoreFirst, new WordEvaluator(WordEvaluator.ValueMode.QUALITY_AND_MEDIUM_STRATEGY, numberOfTilesLeftInBag));
                    } else {
                        selectedWord = Collections.max(wordsHighestScoreFirst, new WordEvaluator(WordEvaluator.ValueMode.QUALITY_AND_BASIC_STRATEGY, numberOfTilesLeftInBag));
                    }
                } else {
                    selectedWord = Collections.max(wordsHighestScoreFirst, new WordEvaluator(WordEvaluator.ValueMode.QUALITY_ONLY, numberOfTilesLeftInBag));
                }
            }

            // Null here means the list was empty, possibly after BIG moves were removed.
            if (selectedWord == null) { //just for safety's sake
                if (isSwapAllowed(numberOfTilesLeftInBag)) {
                    selectedWord = new Word(Word.Type.SWAP, "");
                } else {
                    selectedWord = new Word(Word.Type.PASS, rack);
                }
            }
        } else { //intelligence == god && !isStrategyEnabled
            // God without strategy takes the last move, which is the highest score given the
            // ascending order.
            selectedWord = words.size()>0 ? words.get(words.size()-1) : null;
            if (selectedWord == null) {
                if (isSwapAllowed(numberOfTilesLeftInBag)) {
                    selectedWord = new Word(Word.Type.SWAP, "");
                } else {
                    selectedWord = new Word(Word.Type.PASS, rack);
                }
            }
        }

        // _value is set only by the strategy modes of WordEvaluator. QUALITY_ONLY does not write
        // it.
        DawgMoveGenerator.debugf("PICKED word: %s - value %.1f \n", selectedWord, selectedWord._value);

        return selectedWord;
    }

    /**
     * Generates all the subset of 'rack' (with any order).
     * The generated sets are stored in the uniqueStringInSet that is passed as parameter.
     * The length of each element of the set goes from 0 (empty string) to rack length.
     * NOTE: the "max" sets (entire rack string) is included in the generated sets.
     * @param uniqueStringInSet the set receiving the subsets, each with its letters sorted
     * @param rack the rack
     * @param prefix the letters chosen so far
     * @param i index of the next letter of the rack to consider
     */
    private static void generateAllRackSubsets(Set<String> uniqueStringInSet, String rack, String prefix, int i) {
        // Letters are sorted so the same letters taken from different positions collapse. "AAB"
        // walks 8 paths but yields 6 strings: "", A, B, AA, AB, AAB.
        if(i == rack.length()) {
            char[] chars = prefix.toCharArray();
            Arrays.sort(chars);
            uniqueStringInSet.add(new String(chars));
        } else {
            //with
            generateAllRackSubsets(uniqueStringInSet, rack, prefix + rack.charAt(i), i + 1);

            //without
            generateAllRackSubsets(uniqueStringInSet, rack, prefix, i + 1);
        }
    }

    /**
     * The result includes the empty string and the full rack. The recursion walks 2^n paths for n
     * letters.
     */
    private static HashSet<String> generateAllRackSubsets(String rack) {
        HashSet<String> uniqueStrings = new HashSet<>();
        generateAllRackSubsets(uniqueStrings, rack, "", 0);
        return uniqueStrings;
    }

    private static boolean isSwapAllowed(int numberOfTilesLeftInBag) {
        // Swaps need at least 7 tiles in the bag.
        return (numberOfTilesLeftInBag >= 7);
    }
}
