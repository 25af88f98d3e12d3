/*
 * Represents one move: a placed word with its anchor, direction and score, or a PASS, SWAP or
 * FINAL move that carries only the kept letters. Fields with serialized names form the persisted
 * state, while transient fields hold data used during evaluation, such as the cached value,
 * premium tiles covered and the rack leave, which a comparator reads. Vertical words store their
 * anchor coordinates swapped, so getOriginX and getOriginY undo that swap and subtract
 * leftOrUpperPartSize along the word's axis.
 */
package com.android.movegenerator;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class Word implements Serializable {

    @SerializedName("e")
    public byte quality = 0;
    @SerializedName("f")
    public boolean horizontal = true;
    @SerializedName("g")
    public int score = 0;
    /**
     * A value of -100 marks it as not yet computed; an evaluator caches its result here and reuses
     * any value above -100.
     */
    public transient float _value = -100;
    public transient int _nbBluePremiumTilesCovered = 0;
    public transient int _nbRedPremiumTilesCovered = 0;
    public transient int _multiplierAfterTheWord = 1;
    public transient boolean _openingTwForOpponent = false;

    @SerializedName("a")
    public String word;
    @SerializedName("b")
    public byte anchorX;
    @SerializedName("c")
    public byte anchorY;
    @SerializedName("d")
    public byte leftOrUpperPartSize;
    @SerializedName("h")
    public Type type = Type.NORMAL;

    public transient String _lettersFromRack;
    public transient byte _nbBlanksUsed;
    public transient ArrayList<Word> _crosswords;
    public transient String _rackLeave;

    public int computeDistanceFromOtherWord(int otherOriginX, int otherOriginY, int otherEndX, int otherEndY) {
        int x2, y2;
        if (horizontal) {
            x2 = getOriginX() + word.length() - 1;
            y2 = getOriginY();
        } else {
            x2 = getOriginX();
            y2 = getOriginY() + word.length() - 1;
        }
        // Sum of squared distances between both start points and both end points; start offsets
        // 1,2 and end offsets 0,3 give 1+4+0+9 = 14.
        double d = Math.pow(getOriginX()-otherOriginX, 2) + Math.pow(getOriginY()-otherOriginY, 2) +
                    Math.pow(x2-otherEndX, 2) + Math.pow(y2-otherEndY, 2);
        return (int)d;
    }

    public void computeQualityFromNumberOfConnectingWordsAndNbLettersFromRack(byte nbConnectingWords, byte nbLettersFromRack) {
        // Quality is the letters placed from the rack minus the connecting words formed; 5 letters
        // with 2 crosswords gives 3.
        this.quality = (byte)(nbLettersFromRack - nbConnectingWords);
    }

    public enum Type {
        NORMAL,
        PASS,
        SWAP,
        FINAL
    }

    public Word(String word, byte x, byte y, byte leftOrUpperPartSize) {
        this.word = word;
        anchorX = x;
        anchorY = y;
        this.leftOrUpperPartSize = leftOrUpperPartSize;
    }

    public Word(String word, byte x, byte y, boolean horizontal) {
        this.word = word;
        leftOrUpperPartSize = 0;
        if (horizontal) {
            this.horizontal = true;
            anchorX = x;
            anchorY = y;
        } else {
            this.horizontal = false;
            anchorX = y; //anchor coordinates are stored swapped for a vertical word
            anchorY = x;
        }
    }

    public Word(String word) {
        this.word = word;
    }

    public Word(Type type, String rackKept) {
        this.type = type;
        _rackLeave = rackKept;
    }

    public Word(Type type) {
        this.type = type;
    }

    public Word()
    { }

    public byte getOriginX() {
        if (horizontal) {
            // For a horizontal word the origin column lies leftOrUpperPartSize cells left of the
            // anchor; anchor 7 with part size 3 gives 4.
            return (byte)(anchorX - leftOrUpperPartSize);
        } else
            return anchorY;
    }

    public byte getOriginY() {
        if (horizontal) {
            return anchorY;
        } else {
            // For a vertical word anchorX holds the row, so the origin row is that row minus the
            // upper part size.
            return (byte)(anchorX - leftOrUpperPartSize);
        }
    }

    public int getMaxLengthOfWordAndCrosswords() {
        int max = word.length();
        // _crosswords may be null, in which case only this word's own length counts.
        if (_crosswords != null) {
            for (Word w : _crosswords) {
                if (w.word.length() > max) {
                    max = w.word.length();
                }
            }
        }
        return max;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(word);
        sb.append(":").append(getOriginX());
        sb.append(",").append(getOriginY());
        sb.append("-").append(horizontal ? "H":"V");
        sb.append("(").append(score);
        sb.append(")[").append(_rackLeave).append("]");
        return sb.toString();
    }

    public String serialize() {
        // Fields are joined by semicolons in the order deserialize reads them back, and
        // Locale.ENGLISH keeps the digits ASCII; score, type and quality are not written.
        return String.format(Locale.ENGLISH, "%s;%d;%d;%d;%s", word, anchorX, anchorY, leftOrUpperPartSize, horizontal ? "H" : "V");
    }

    public void deserialize(String serialized) {
        // Needs five semicolon-separated fields as written by serialize; parseByte throws
        // NumberFormatException for values outside -128..127.
        String[] parts = serialized.split(";");
        word = parts[0];
        anchorX = Byte.parseByte(parts[1]);
        anchorY = Byte.parseByte(parts[2]);
        leftOrUpperPartSize = Byte.parseByte(parts[3]);
        horizontal = parts[4].equals("H");
    }
}
