/*
 * Describes a match: its value, an IntRange, a group list and a following item.
 */
package text;

import java.util.List;

import kotlin.ranges.IntRange;

public interface MatchResultItem {

    String getValue();
    IntRange range();
    MatchResultItem next();
    List groups();
}
