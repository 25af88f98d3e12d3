package com.android.movegenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Estimates the average score of the five highest-scoring words
 * that can be formed with a rack.
 */
public class MoveScoreEstimator {
  private final DawgMoveGenerator generator;
  private final BoardLayout tileValues;

  public MoveScoreEstimator(DawgMoveGenerator generatorArg, BoardLayout tileValuesArg) {
    generator = generatorArg;
    tileValues = tileValuesArg;
  }

  /**
   * Per-call scratch state; letters, letterCounts and letterValues share one index per distinct
   * rack letter.
   */
  private static class SearchState {
    char[] letters;
    int[] letterCounts;
    int[] letterValues;
    /**
     * Holds at most seven letters, so the rack passed to estimate must not exceed seven tiles or
     * the search writes past the end.
     */
    char[] wordBuffer = new char[7];
    HashMap bestScores = new HashMap();
  }

  /**
   * Walks one sibling list of the trie, trying each letter against the rack and recursing into
   * children; a node index of 0 marks the end of a list.
   */
  private void search(SearchState state, int currentNode, int depth, int score, int blanks,
      int maxTiles) {
    // Search for words in the trie, continuing only for
    // letters that can be played with our rack.
    while (currentNode != 0) {
      char c = generator.getLetter(currentNode);
      int i = 0;
      // i ends at letters.length when c is not on the rack.
      for (; i < state.letters.length && state.letters[i] != c; ++i);
      boolean usingLetter = false;
      if (i < state.letters.length && state.letterCounts[i] > 0) {
        usingLetter = true;
      }
      // A blank can stand for any letter and adds no points.
      if (usingLetter || blanks > 0) {
        int addedScore = 0;
        if (usingLetter) {
          addedScore = state.letterValues[i];
        }
        int adjustedScore = score + addedScore;
        state.wordBuffer[depth] = c;
        // If the current node is the end of a word,
        // report the word and its score.
        if (usingLetter) {
          --state.letterCounts[i];
        } else {
          --blanks;
        }
        ++depth;
        // Single-letter words are never recorded.
        if (depth >= 2 && generator.isEndOfWord(currentNode)) {
          // If seven tiles have been used, add 50 points.
          int bonus = 0;
          if (depth == 7)
            bonus = 50;
          recordScore(state, depth, adjustedScore + bonus);
        }
        if (depth < maxTiles) {
          // Recurse into the child node.
          int childNode = generator.getChild(currentNode);
          if (childNode != 0) {
            search(state, childNode, depth, adjustedScore, blanks, maxTiles);
          }
        }
        // Undo this letter's use before the next sibling so every sibling sees the same rack.
        --depth;
        if (usingLetter) {
          ++state.letterCounts[i];
        } else {
          ++blanks;
        }
      }
      // Continue through the list of siblings.
      currentNode = generator.getNextSibling(currentNode);
    }
  }

  private static final String[] languageCodes = {
    "en", "fr", "es", "it", "nl", "de", "pl",
  };

  // Estimated scores per language (rows), indexed by floor / 5 - 1 (columns).
  private static final float scoreTable[][] = {
        //  5     10    15    20    25    30    35    40  45  50  55  60  65  70  75  80   85   90
    { 12.0f, 10.4f, 9.4f, 8.8f, 8.4f, 8.0f, 7.6f, 7.4f, 7.0f, 6.8f, 6.4f, 6.2f, 5.8f, 5.4f, 5.2f, 4.6f, 4.0f, 3.2f },  // en
    { 15.2f, 12.8f, 11.8f, 10.6f, 9.2f, 8.4f, 8.0f, 7.6f, 7.2f, 6.8f, 6.4f, 6.2f, 5.8f, 5.4f, 5.2f, 4.6f, 4.2f, 3.6f },  // fr
    { 15.4f, 11.0f, 9.2f, 8.4f, 7.8f, 7.4f, 7.0f, 6.8f, 6.4f, 6.0f, 5.8f, 5.4f, 5.0f, 4.6f, 4.2f, 3.6f, 3.0f, 2.0f },  // es
    { 18.2f, 14.4f, 13.2f, 12.6f, 12.0f, 11.6f, 11.2f, 10.8f, 10.4f, 10.0f, 9.6f, 9.2f, 8.8f, 8.2f, 7.6f, 7.0f, 6.2f, 5.0f },  // it
    { 12.0f, 10.8f, 10.2f, 9.8f, 9.4f, 9.0f, 8.6f, 8.4f, 8.0f, 7.8f, 7.4f, 7.0f, 6.6f, 6.2f, 5.8f, 5.0f, 4.0f, 1.6f },  // nl
    { 10.4f, 8.8f, 8.0f, 7.4f, 7.0f, 6.6f, 6.2f, 5.8f, 5.4f, 5.0f, 4.6f, 4.2f, 3.8f, 3.4f, 3.0f, 2.2f, 1.6f, 0.6f },  // de
    { 9.6f, 8.4f, 7.8f, 7.4f, 7.0f, 6.8f, 6.4f, 6.2f, 5.8f, 5.6f, 5.4f, 5.0f, 4.8f, 4.4f, 4.0f, 3.6f, 3.0f, 1.8f },  // pl
  };

  public static float lookupScore(String language, int floor) {
    // Column is floor / 5 - 1, clamped to 0..17; e.g. 23 gives 3 (the 20 column), anything
    // below 10 gives 0, 95 or more gives 17.
    int floorIndex = Math.max(0, Math.min(scoreTable[0].length - 1, floor / 5 - 1));
    for (int i = 0; i < languageCodes.length; ++i) {
      if (languageCodes[i].equals(language)) {
        return scoreTable[i][floorIndex];
      }
    }
    // Unknown language codes return -1.
    return -1;
  }

  /**
   * Anagrams share one key, so "EAT" and "TEA" both land on "AET" and only the higher score is
   * kept; a blank is stored as the letter it stands for.
   */
  private void recordScore(SearchState state, int numLetters, int score) {
    // Make a word that is sorted alphabetically,
    // in order to make it easier to look up.
    char[] sortedWord = Arrays.copyOf(state.wordBuffer, numLetters);
    Arrays.sort(sortedWord);
    String key = new String(sortedWord);
    Integer bestScore = (Integer) state.bestScores.get(key);
    if (bestScore == null || bestScore < score) {
      state.bestScores.put(key, score);
    }
  }

  public float estimate(List<Character> rackList) {
    SearchState state = new SearchState();
    state.letters = new char[rackList.size()];
    state.letterCounts = new int[rackList.size()];
    state.letterValues = new int[rackList.size()];
    // Collect distinct non-blank letters in the rack.
    int distinctLetterCount = 0;
    int blanks = 0;
    for (char letter : rackList) {
      if (letter == '?') {
        ++blanks;
      } else {
        int i = 0;
        for (; i < distinctLetterCount &&
               state.letters[i] != letter; ++i);
        if (i == distinctLetterCount) {
          state.letters[i] = letter;
          state.letterValues[i] = tileValues.letterScore(letter);
          ++distinctLetterCount;
        }
        ++state.letterCounts[i];
      }
    }
    // Trimmed so the scans in search only visit filled entries; the other two arrays keep their
    // full length.
    state.letters = Arrays.copyOf(
      state.letters, distinctLetterCount);
    // Generate all possible words; record the highest score
    // for each set of letters.
    search(state, 1, 0, 0, blanks, rackList.size());
    // Find the 5 highest-scoring words.
    ArrayList<Integer> scores = new ArrayList<Integer>(state.bestScores.values());
    // Ascending order, so the best scores are read from the end.
    Collections.sort(scores);
    // Return the average score of the 5 highest-scoring words.
    int numBestWords = 5;
    int total = 0;
    for (int i = 0; i < numBestWords && i < scores.size(); ++i) {
      total += scores.get(scores.size() - 1 - i);
    }
    // Always divides by five, so missing words count as zero; scores 20 and 10 give 6.0.
    return (float)total / numBestWords;
  }
}
