package app.scrabble;

/**
 * Pair of rack-leave values of a letter: the value of its first copy and the amount added for
 * each further copy.
 */
public class LetterValue {
	private final Float first;
	private final Float second;

	public LetterValue(float first, float second) {
		this.first = first;
		this.second = second;
	}

	public Float first() {
		return first;
	}

	public Float second() {
		return second;
	}
}
