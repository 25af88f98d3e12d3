package app.scrabble;

import com.android.movegenerator.BoardLayout;
import com.android.movegenerator.MoveScoreEstimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Holds the tiles left to draw from in a game of scrabble
 */
public class Rack {
    /**
     * Receives exceptions from smart selection, which then falls back to random-based drawing.
     */
    public interface ErrorListener {
        public void onError(Exception e);
    }
    private HashSet vowels;
    private ErrorListener errorListener;
    private final BoardLayout letterBag;
    /**
     * Used by scoreDraw. It differs from vowels only by Polish Y, which the chooseTiles fallback
     * loop does not count as a vowel.
     */
    private HashSet vowelSet;
    private final String language;
    /**
     * The bag itself. Drawing removes entries, and rejected candidates are added back at the end.
     */
    private final ArrayList tiles = new ArrayList();
    private MoveScoreEstimator rackEvaluator;
    private float evaluatorThreshold;
    /**
     * With the default LEGACY, a smart chooseTiles call always uses the 15-try loop until
     * setAlgorithm is called.
     */
    private Algorithm algorithm = Algorithm.LEGACY;
    public enum QRule { NEVER, NEW_Q_ONLY, ALWAYS }
    private QRule qRule = QRule.ALWAYS;

    public enum Algorithm { LEGACY, IMPROVED, SMART, HYBRID }

    /**
     * Lower is better. A rule penalty is multiplied by 100. The evaluator term is used only for a
     * penalty-free candidate: threshold 50 and estimate 30 give 20, and an estimate at or above
     * the threshold gives 0.
     */
    private float scoreCandidate(ArrayList finalRack, ArrayList drawn, List wanted) {
        float score = scoreDraw(finalRack, drawn, wanted, false, qRule);
        if (score > 0) return score * 100f;
        if (rackEvaluator == null || evaluatorThreshold < 0) return 0f;
        ArrayList merged = new ArrayList(finalRack);
        merged.addAll(drawn);
        return Math.max(0f, evaluatorThreshold - rackEvaluator.estimate(merged));
    }

    /**
     * Lower is better. Example: rack A,B and draw A,C,D,E,Q give 1 for the second A, none for 3
     * vowels, and 1 for Q with no U or blank under ALWAYS, 2 in total.
     */
    private float scoreDraw(ArrayList finalRack, ArrayList drawn, List wanted, boolean strictPenalty, Rack.QRule qRule) {
        HashMap letterCounts = new HashMap();
        int vowelCount = 0, highValueCount = 0;
        for (Object o : finalRack) {
            Character c = (Character) o;
            Integer entry = (Integer) letterCounts.get(c);
            letterCounts.put(c, entry == null ? 1 : entry + 1);
            if (vowelSet.contains(c)) vowelCount++;
            if (isHighValue(c)) highValueCount++;
        }
        // Copy so that letterCounts keeps the pre-draw counts that countExcess compares against.
        HashMap finalCounts = (HashMap) letterCounts.clone();
        int startHighValue = highValueCount;
        int wantedHits = 0;
        for (Object o : drawn) {
            Character c = (Character) o;
            Integer entry = (Integer) finalCounts.get(c);
            finalCounts.put(c, entry == null ? 1 : entry + 1);
            if (vowelSet.contains(c)) vowelCount++;
            if (isHighValue(c)) highValueCount++;
            if (wanted != null && wanted.contains(c)) wantedHits++;
        }
        int duplicatePenalty = countExcess(letterCounts, finalCounts);
        int penalty = duplicatePenalty
                + wantedHits * 2
                + Math.max(0, 2 - vowelCount)
                + Math.max(0, vowelCount - 4);
        if (strictPenalty) {
            // One high tile is free. If the rack had none and two are drawn, this adds 1.
            penalty += Math.max(0, highValueCount - Math.max(1, startHighValue));
        }
        // A U or a blank in the final rack cancels the Q penalty.
        boolean hasUnsupportedQ = finalCounts.containsKey('Q')
                && !finalCounts.containsKey('U')
                && !finalCounts.containsKey('?');
        // NEVER adds nothing. NEW_Q_ONLY adds the penalty only when a Q is among the drawn tiles.
        if (hasUnsupportedQ && (qRule == Rack.QRule.ALWAYS
                || (qRule == Rack.QRule.NEW_Q_ONLY && drawn.contains('Q')))) {
            penalty += 1;
        }
        return penalty;
    }

    /**
     * returns the number of in rack tiles we exceed compared to final rack
     * @param letterCounts original rack tiles
     * @param finalCounts rack tiles and new drawn tiles
     * @return the number of excess tiles
     */
    private int countExcess(HashMap letterCounts, HashMap finalCounts) {
        int penalty = 0;
        for (Map.Entry entry : (Set<Map.Entry>) finalCounts.entrySet()) {
            Character tile = (Character) entry.getKey();
            int count = (Integer) entry.getValue();
            int allowed = 1;
            // French allows two E before counting excess. Every other letter allows one.
            if (tile == 'E' && language.equals("fr")) allowed++;
            // A letter is penalized only when the draw raised it above the rack's own count. Rack
            // S,S with no S drawn costs 0, but one more S costs 3-1=2.
            if (count > allowed && (letterCounts.get(tile) == null
                    || count > (Integer) letterCounts.get(tile))) {
                penalty += count - allowed;
            }
        }
        return penalty;
    }

    /**
     * Needs a non-null rackEvaluator, which setAlgorithm enforces for SMART. Each drawn wanted
     * letter adds 1000, so any candidate without one beats it.
     */
    private float evaluateWithRack(ArrayList finalRack, ArrayList drawn, List wanted) {
        float score = 0f;
        if (wanted != null) {
            for (Object o : drawn) {
                if (wanted.contains(o)) score += 1000f; // strongly penalize candidates containing these letters
            }
        }
        ArrayList merged = new ArrayList(finalRack);
        merged.addAll(drawn);
        // lower scores are better; a higher estimate lowers the score
        return score + Math.max(0f, evaluatorThreshold - rackEvaluator.estimate(merged));
    }

    private boolean isHighValue(char c) {
        // The blank is never high value. Other letters count at a score of 8 or more.
        return c != '?'
                && letterBag.letterScore(c) >= 8;
    }

    private ArrayList chooseBestTiles(ArrayList finalRack, List wanted) {
        // Racks hold 7 tiles. If the bag has no more tiles than needed, everything is drawn
        // without trials. A full rack draws an empty list.
        int numToDraw = 7 - finalRack.size();
        if (numToDraw <= 0 || tiles.size() <= numToDraw) return drawTiles(numToDraw);
        boolean useRackEval = algorithm == Algorithm.SMART;
        // SMART runs 30 trials, the other algorithms 100.
        int trials = useRackEval ? 30 : 100;
        ArrayList best = null;
        float bestScore = Float.MAX_VALUE;
        for (int i = 0; i < trials; i++) {
            ArrayList candidate = drawTiles(numToDraw);
            float score;
            try {
                score = useRackEval
                        ? evaluateWithRack(finalRack, candidate, wanted)
                        : algorithm == Algorithm.HYBRID
                        ? scoreCandidate(finalRack, candidate, wanted)
                        : scoreDraw(finalRack, candidate, wanted, true, QRule.ALWAYS);
            } catch (RuntimeException e) {
                // put the candidate back before failing
                for (Object o : candidate) addTile((Character) o);
                throw e;
            }
            // 0 is the best possible score. The candidate is already out of the bag, so it is
            // returned as is.
            if (score == 0f) return candidate;
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
            // Every non-perfect candidate goes back, including the current best. Its letters are
            // taken out again after the loop.
            for (Object o : candidate) addTile((Character) o);
        }
        takeFromBag(best); // take the best candidate out of the bag
        return best;
    }

    /**
     * Removes tiles from the bag. It takes one tile of equal value per entry, and a letter that is
     * not found is skipped.
     */
    private void takeFromBag(ArrayList toTake) {
        for (Object o : toTake) {
            Character c = (Character) o;
            for (int idx = 0; idx < tiles.size(); idx++) {
                if (tiles.get(idx).equals(c)) { tiles.remove(idx); break; }
            }
        }
    }

    public Rack(BoardLayout tileSource) {
        language = tileSource.getLanguage();
        letterBag = tileSource;
        for (char letter : letterBag.getLetters()) {
            tiles.add(letter);
        }
        initVowels();
        vowelSet = new HashSet(vowels);
        // The Y vowel is only in vowelSet; vowels stays unchanged.
        if (language.equals("pl")) vowelSet.add('Y');  // Y counts as a vowel for Polish
    }

    public void addTile(char c) {
        tiles.add(c);
    }

    /**
     * Replaces the whole bag with one tile per character.
     */
    public void setTiles(String letters) {
        tiles.clear();
        for (int i = 0; i < letters.length(); i++) {
            tiles.add(letters.charAt(i));
        }
    }

    public int size() {
        return tiles.size();
    }

    /**
     * Returns the live list, so changes to it change the bag.
     */
    public ArrayList getTiles() {
        return tiles;
    }

    /**
     * vowelSet was copied from vowels in the constructor. Calling this later does not update that
     * copy.
     */
    public void initVowels() {
        vowels = new HashSet();
        vowels.add('A');
        vowels.add('E');
        vowels.add('I');
        vowels.add('O');
        vowels.add('U');
        vowels.add('Ä');
        vowels.add('Ö');
        vowels.add('Ü');
        vowels.add('Ó');   // Polish
        vowels.add('Ą');   // Polish
        vowels.add('Ę');   // Polish
    }

    /**
     * Returns a random selection of tiles, taken out of this bag
     * @param finalRack The tiles the player keeps after the move
     * @param smart if false, only draws random tiles.
     * @param wanted if non-null, tries to avoid returning these letters
     * @return tiles to give to the player
     */
    public ArrayList chooseTiles(ArrayList finalRack, boolean smart, List wanted) {
        // Failures are reported, not thrown, and selection continues with the loop below.
        if (smart && algorithm != Algorithm.LEGACY) {
            try {
                return chooseBestTiles(finalRack, wanted);
            } catch (RuntimeException e) {
                if (errorListener != null) errorListener.onError(e);
            }
        }
        // With one try, the single draw is either returned or put back and then taken out again.
        int numTries = smart ? 15 : 1;
        int numVowels = 0;
        int numToDraw = 7;
        HashMap letterCounts = new HashMap();
        for (Object o : finalRack) {
            Character c = (Character) o;
            // numToDraw becomes 7 minus the rack size. A rack larger than 7 makes it negative, and
            // drawTiles then returns an empty list.
            numToDraw--;
            Integer entry = (Integer) letterCounts.get(c);
            if (entry != null) {
                letterCounts.put(c, ++entry);
            } else {
                letterCounts.put(c, 1);
            }
            if (vowels.contains(c)) numVowels++;
        }
        // A rack holding 1 vowel targets 1 to 3 vowels among the drawn tiles.
        int minTarget = Math.max(2 - numVowels, 0);   // at least 2 vowels in total
        int maxTarget = Math.max(4 - numVowels, 0);   // at most 4 vowels in total
        int bestScore = 100;
        List bestCandidate = null;
        for (int i = 0; i < numTries; i++) {
            HashMap finalCounts = (HashMap) letterCounts.clone();
            ArrayList candidateTiles = drawTiles(numToDraw);
            int candidateVowels = 0, wantedHits = 0;
            for (Object o : candidateTiles) {
                Character c = (Character) o;
                Integer entry = (Integer) finalCounts.get(c);
                if (entry != null) {
                    finalCounts.put(c, ++entry);
                } else {
                    finalCounts.put(c, 1);
                }
                if (vowels.contains(c)) candidateVowels++;
                if (wanted != null && wanted.contains(c)) wantedHits++;
            }
            int duplicatePenalty = countExcess(letterCounts, finalCounts);
            if (duplicatePenalty == 0 && wantedHits == 0
                    && candidateVowels <= maxTarget && candidateVowels >= minTarget) {
                return candidateTiles; // best possible solution; return it
            }
            for (Object o : candidateTiles) {
                addTile((Character) o);
            }
            // A count inside the range still scores its distance to the nearer end. Range 1 to 3
            // with 2 vowels adds 1.
            int currentScore = duplicatePenalty
                    + wantedHits * 2
                    + Math.min(Math.abs(candidateVowels - minTarget),
                            Math.abs(candidateVowels - maxTarget));
            if (currentScore < bestScore) {
                bestScore = currentScore;
                bestCandidate = candidateTiles;
            }
        }
        // Takes the chosen letters out of the bag again, matching by value.
        takeFromBag((ArrayList)bestCandidate);
        return (ArrayList)bestCandidate;
    }

    /**
     * Returns a random selection of tiles, taken out of this bag
     * @param numTiles The number of tiles to draw
     * @return A randomly pre-ordered ArrayList of the specified tiles
     */
    public ArrayList drawTiles(int numTiles) {
        ArrayList toReturn = new ArrayList(numTiles);
        Random random = new Random();
        // Stops early when the bag runs out, so fewer tiles than requested may come back.
        for (int i = 0; i < numTiles && tiles.size() > 0; i++) {
            int which = random.nextInt(tiles.size());
            toReturn.add(tiles.get(which));
            tiles.remove(which);
        }
        return toReturn;
    }

    /**
     * Returns a string of random tiles
     * @param numTiles The number of tiles to draw
     * @return A randomly pre-ordered string of the specified length
     */
    public String drawString(int numTiles) {
        ArrayList tiles = drawTiles(numTiles);
        String toReturn = "";
        for (Object o : tiles) {
            toReturn += (Character) o;
        }
        return toReturn;
    }

    /**
     * Set the object to handle errors thrown during smart tile selection
     * @param errorListener the error listener
     */
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Configure tile selection algorithm
     * @param algorithm Which algorithm to use
     * @param rackEvaluator required for SMART algorithm
     * @param evaluatorThreshold must be greater than the highest estimate you might get for a full rack.
     *                           Set to a negative value to fall back into the IMPROVED algorithm.
     */
    public void setAlgorithm(Algorithm algorithm, MoveScoreEstimator rackEvaluator, float evaluatorThreshold) {
        // This check runs before the downgrade below, so SMART needs an evaluator even when it
        // will become IMPROVED.
        if (algorithm == Algorithm.SMART && rackEvaluator == null)
            throw new IllegalArgumentException("The SMART algorithm needs a MoveScoreEstimator");
        this.algorithm = algorithm == Algorithm.SMART && evaluatorThreshold < 0
                ? Algorithm.IMPROVED
                : algorithm;
        this.rackEvaluator = rackEvaluator;
        this.evaluatorThreshold = evaluatorThreshold;
    }

    /**
     * Control how Q is handled in tile selection
     * @param qRule NEVER = never penalizes holding Q; NEW_Q_ONLY = penalizes only a newly drawn Q; ALWAYS = always penalizes Q unless the rack has a U or a blank
     */
    public void setQRule(QRule qRule) {
        this.qRule = qRule;
    }

    @Override
    public String toString() {
        String str = "";
        for (Object o : tiles) {
            str += (Character) o;
        }
        return str;
    }
}
