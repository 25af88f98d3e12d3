/*
 * Static regex helpers. find wraps the match at or after start in a MatchItem, or returns null
 * when there is none. The range helpers turn a match's or a group's start and end offsets into an
 * IntRange through Range.until.
 */
package text;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import util.range.IntRange;
import util.range.Range;

public abstract class RegexKt {


    private static final MatchResultItem findMatchAt(Matcher matcher, int index, CharSequence input) {
        // Matcher.find(int) resets the matcher before searching and throws
        // IndexOutOfBoundsException when index is negative or beyond the input length.
        if (!matcher.find(index)) {
            return null;
        }
        return new MatchItem(matcher, input);
    }

    public static final IntRange matchRange(MatchResult result) {
        return matchRangeOf(result);
    }

    public static final IntRange groupRange(MatchResult result, int index) {
        return groupRangeOf(result, index);
    }

    private static final IntRange matchRangeOf(MatchResult result) {

        return Range.until(result.start(), result.end());
    }

    private static final IntRange groupRangeOf(MatchResult result, int index) {

        return Range.until(result.start(index), result.end(index));
    }

    public static final MatchResultItem find(Matcher matcher, int start, CharSequence input) {

        return findMatchAt(matcher, start, input);
    }
}
