/*
 * Four visibility levels; the entries list is built once from values() and handed out by
 * getEntries.
 */
package app.reflect;

import app.enums.EnumEntries;
import app.enums.EnumEntriesFactory;

public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
