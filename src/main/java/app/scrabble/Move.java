package app.scrabble;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Represents a Scrabble move within the app. Stores the move in a (String)
 * word.  Stores the score. Cross words is type ArrayList of move.
 */
public class Move implements Serializable {

	/**
	 * These short JSON keys are read back from stored moves; changing a letter breaks reading
	 * moves saved under the old key. Transient fields are not stored.
	 */
	@SerializedName("a")
	public String word;
	@SerializedName("b")
	public byte anchor;
	@SerializedName("c")
	public byte line;
	@SerializedName("d")
	public byte offset;
	@SerializedName("e")
	public byte span = 0;
	@SerializedName("f")
	public boolean horizontal = true;
	@SerializedName("g")
	public int score = 0;
	/**
	 * -100 means not computed; MoveComparator returns any value above it whatever its own mode.
	 */
	public transient float cachedScore = -100;
	public transient int letterBonusCount = 0;
	public transient int wordBonusCount = 0;
	public transient int multiplier = 1;
	public transient boolean challenged = false;
	public transient ArrayList<Move> crossWords;
	public transient String placedTiles;
	public transient String rackLeave;
	public transient byte blankCount;

	public enum MoveKind {
		NORMAL,     // a regular tile-placing move
		PASS,      // forfeit the turn
		SWAP,       // put tiles back and draw new ones
		FINAL
	}
	@SerializedName("h")
	public MoveKind moveKind = MoveKind.NORMAL;

	/**
	 * Return the sum of the squared distances between the two move endpoints and the two selected points.
	 */
	public int distanceSquared(int startX, int startY,
							   int endX, int endY) {
		int moveEndX;
		int moveEndY;
		if (this.horizontal) {
			// Example: horizontal, length 4, starting at column 3, row 7, ends at (6, 7).
			moveEndX = this.startCol() + this.word.length() - 1;
			moveEndY = this.startRow();
		} else {
			moveEndX = this.startCol();
			moveEndY = this.startRow() + this.word.length() - 1;
		}

		// Sum of four squared distances, converted from double back to int.
		return (int) (Math.pow(this.startCol() - startX, 2) +
				Math.pow(this.startRow() - startY, 2) +
				Math.pow(moveEndX - endX, 2) +
				Math.pow(moveEndY - endY, 2));
	}

	/**
	 * Utility function to set the span value.
	 */
	public void setSpan(byte crossWordCount, byte placedCount) {
		// The difference is cast to byte.
		this.span = (byte)(placedCount-crossWordCount);
	}

	/**
	 * Take a move from a string created using toSerial() and set local values
	 * to agree with the specified parameters.
	 * The string holds word, anchor, line, offset and an H/V flag
	 * that determines whether the move is horizontal.
	 */
	public void parseSerial(String str) {
		// Format is word;anchor;line;offset;H|V. The word must not contain ';'; any flag other
		// than "H" means vertical.
		String[] s = str.split(";");
		this.word = s[0];
		this.anchor = Byte.parseByte(s[1]);
		this.line = Byte.parseByte(s[2]);
		this.offset = Byte.parseByte(s[3]);
		this.horizontal = s[4].equals("H");
	}

	/**
	 * Helper method returning the length of the longest word formed by this
	 * move, counting the primary word and its cross words.
	 */
	public int maxWordLength() {
		int answer = this.word.length();
		if (this.crossWords!=null) {
			for (Move m : this.crossWords) {
				if (m.word.length()>answer) answer = m.word.length();
			}
		}
		return answer;
	}

	/**
	 * Starting column depends on horizontal/ vertical.
	 */
	public byte startCol() {
		if (horizontal) {
			// Example: anchor 7, offset 2 gives start 5 along the line.
			return (byte)(anchor - offset);
		} else {
			return line;
		}
	}

	/**
	 * Starting row depends on horizontal/ vertical.
	 */
	public byte startRow() {
		if (horizontal) {
			return line;
		} else {
			return  (byte)(anchor - offset);
		}
	}

	/**
	 * Move to text.
	 */
	public String toSerial() {
		// A fixed locale keeps the numbers in the form Byte.parseByte reads back in parseSerial.
		return String.format(Locale.ENGLISH,"%s;%d;%d;%d;%s",this.word,this.anchor,
				this.line,this.offset,(this.horizontal ? "H" : "V"));
	}

	/**
	 * toString method to describe the move
	 */
	@Override
	public String toString() {
		return this.word + ":" + this.startCol() + "," + this.startRow()
				+ "-" + (this.horizontal ? "H" : "V") + "(" + this.score + ")["
				+ this.rackLeave + "]";
	}

	public Move(String word, byte anchor, byte line, byte offset) {
		this.word = word;
		this.anchor = anchor;
		this.line = line;
		this.offset = offset;
	}

	/**
	 * word stays null here, so distanceSquared and maxWordLength need a word set first.
	 */
	public Move(MoveKind moveKind, String rackLeave) {
		this.moveKind = moveKind;
		this.rackLeave = rackLeave;
	}

	public Move(MoveKind moveKind) {
		this.moveKind = moveKind;
	}

	public Move() {

	}
}
