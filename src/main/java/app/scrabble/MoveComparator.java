package app.scrabble;

import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Comparator for ranking Scrabble moves by various scoring strategies.
 * Supports quality-based, strategic, and endgame-specific ordering.
 */
public class MoveComparator implements Comparator {

	public static enum ScoreMode {
		QUALITY_ONLY,
		QUALITY_AND_BASIC_STRATEGY,
		QUALITY_AND_MEDIUM_STRATEGY,
		SCORE_ONLY,
		SCORE_AND_BEST_STRATEGY
	}

	/**
	 * Matches uppercase letters only, and blanks are stripped before matching.
	 */
	private static final Pattern VOWELS = Pattern.compile("[AEIOUÄÖÜĘĄÓ]");

	ScoreMode mode;
	int bagSize;

	/**
	 * Keyed by Character; '?' is the blank.
	 */
	private static final HashMap letterValues = new HashMap();
	static {
		/*
			Per-letter values: the first value counts for one copy of a letter,
			the second is added for each further copy
		 */
		letterValues.put('A',new LetterValue(1.0f,-3.0f));
		letterValues.put('B',new LetterValue(-3.5f,-3.0f));
		letterValues.put('C',new LetterValue(-.5f,-3.5f));
		letterValues.put('D',new LetterValue(0.0f,-2.5f));
		letterValues.put('E',new LetterValue(4.0f,-2.5f));
		letterValues.put('F',new LetterValue(-2.0f,-2.0f));
		letterValues.put('G',new LetterValue(-2.5f,-2.5f));
		letterValues.put('H',new LetterValue(.5f,-3.5f));
		letterValues.put('I',new LetterValue(-.5f,-4.0f));
		letterValues.put('J',new LetterValue(-3.0f,-4.0f));
		letterValues.put('K',new LetterValue(-2.5f,-3.0f));
		letterValues.put('L',new LetterValue(-1.0f,-2.0f));
		letterValues.put('M',new LetterValue(-1.0f,-2.0f));
		letterValues.put('N',new LetterValue(.5f,-2.5f));
		letterValues.put('O',new LetterValue(-1.5f,-3.5f));
		letterValues.put('P',new LetterValue(-1.5f,-2.5f));
		letterValues.put('Q',new LetterValue(-11.5f,-15.0f));
		letterValues.put('R',new LetterValue(1.5f,-3.5f));
		letterValues.put('S',new LetterValue(7.5f,-4.0f));
		letterValues.put('T',new LetterValue(0.0f,-2.5f));
		letterValues.put('U',new LetterValue(-3.0f,-3.0f));
		letterValues.put('V',new LetterValue(-5.5f,-3.5f));
		letterValues.put('W',new LetterValue(-4.0f,-4.5f));
		letterValues.put('X',new LetterValue(3.5f,-4.5f));
		letterValues.put('Y',new LetterValue(-2.0f,-4.5f));
		letterValues.put('Z',new LetterValue(2.0f,-4.0f));
		letterValues.put('?',new LetterValue(24.5f,-15.0f));
	}

	/**
	 * Comparator can use a score mode parameter, so that multiple strategies can be quickly
	 * evaluated.
	 * @param mode the ScoreMode to use, e.g. SCORE_ONLY, SCORE_AND_BEST_STRATEGY
	 * @param bagSize number of tiles in the bag
	 */
	public MoveComparator(ScoreMode mode, int bagSize) {
		this.mode = mode;
		this.bagSize = bagSize;
	}

	private float blankPenalty(Move m) {
		float penalty = 0f;
		// With tiles in the bag the penalty goes to moves using a blank; with an empty bag, to
		// moves without one.
		if (this.bagSize>0) {
			if (m.blankCount>0) {
				penalty = 1f;
			}
		} else {
			if (m.blankCount>0) {
				penalty = 0f;
			} else {
				penalty = 1f;
			}
		}
		return penalty;
	}

	private float multiplierAfterWordPenalty(Move m) {
		float penalty = 0f;
		// Words not ending in S count their multiplier when it is above 1
		String word = m.word.toUpperCase();
		// Example: multiplier 3 gives 3 for "CAT" but 0 for "CATS"; a multiplier of 1 gives 0.
		if (!word.endsWith("S")) penalty = (m.multiplier>1 ? m.multiplier : 0f);
		return penalty;
	}

	// Value of the move's rack leave: per-letter values plus a vowel balance term
	private float letterScore(Move m) {
		HashMap hitMap = new HashMap();
		float score = 0f;
		for (int i=0;i<m.rackLeave.length();i++) {
			char ch = m.rackLeave.charAt(i);
			// Letters not in the table add nothing, though they still count in the vowel balance.
			LetterValue lv = (LetterValue) letterValues.get(ch);
			if (lv!=null) {
				Byte hitCount = (Byte) hitMap.get(ch);
                if (hitCount==null) {
					hitMap.put(ch,(byte)1);
					score += lv.first();
				} else {
					// Example: "SSS" gives 7.5, then 7.5 - 4 = 3.5, then 7.5 - 8 = -0.5, total
					// 10.5.
					score += lv.first() + hitCount*lv.second();
					hitMap.put(ch,(byte)(hitCount + 1));
				}
			}
		}

		// Vowel/consonant balance of the tiles, ignoring blanks
		String vowelsFill = m.rackLeave.replace("?","");
		byte vowelCount = 0;
		Matcher matcher = VOWELS.matcher(vowelsFill);
		while (matcher.find()) {
			vowelCount++;
		}
		// With n tiles and v vowels: "ERST" (4, 1) gives min(0, 5) = 0; "EEA" (3, 3) gives -3;
		// "BCD" (3, 0) gives -2.
		int ideal = Math.min((vowelCount*3+1-vowelsFill.length()),(vowelsFill.length()*2-(vowelCount*3)));
		score += ideal;
		return score;
	}

	private float verticalPenalty(Move m) {
		float penalty = 0f;
		// Only vertical moves with at least 86 tiles in the bag get 0.1.
		if (this.bagSize>=86 && !m.horizontal) penalty += .1f;
		return penalty;
	}

	public int compareMoves(Move m1, Move m2) {
		// Ascending by moveValue, so Collections.max returns the highest value.
		return Float.compare(moveValue(m1),moveValue(m2));
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareMoves((Move)o1, (Move)o2);
	}

	public float moveValue(Move m) {
		// The cache is checked before the mode, so a move first valued under one mode keeps that
		// value under another. SCORE_ONLY and QUALITY_ONLY never write the cache.
		if (m.cachedScore>-100) return m.cachedScore;
		switch (this.mode) {
			case SCORE_ONLY:
				// not cached
				return m.score;
			case QUALITY_AND_BASIC_STRATEGY:
				if (this.bagSize<=0) {
					// Example: score 20 with 3 tiles kept gives 20 - 12 = 8.
					m.cachedScore = (float)m.score - (float)m.rackLeave.length()*4f;
				} else {
					m.cachedScore = m.span - multiplierAfterWordPenalty(m) - blankPenalty(m)
							- verticalPenalty(m);
				}

				break;
			case QUALITY_AND_MEDIUM_STRATEGY:
				// Each letter bonus square adds 0.2 and each word bonus square adds 2.
				m.cachedScore = m.span - multiplierAfterWordPenalty(m) - blankPenalty(m)
						+ ((float)m.letterBonusCount) * 0.2f + ((float)m.wordBonusCount) * 2.0f
						- verticalPenalty(m);
				break;
			case SCORE_AND_BEST_STRATEGY:
				if (this.bagSize<=0) {
					m.cachedScore = (float)m.score;
				} else {
					// letterScore reads rackLeave, so it must be set for moves valued here.
					m.cachedScore = (float)m.score + letterScore(m) - verticalPenalty(m);

				}
				break;
			default: // QUALITY_ONLY, not cached
				return m.span;
		}
		return m.cachedScore;
	}
}
