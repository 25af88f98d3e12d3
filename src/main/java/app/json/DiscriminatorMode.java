package app.json;

import app.enums.EntryList;
import app.enums.EntryLists;

/**
 * Modes for adding a class discriminator property to JSON objects.
 */
public enum DiscriminatorMode {
    NONE,
    ALL_JSON_OBJECTS,
    POLYMORPHIC;

    /**
     * Built once from values() when the class loads; getEntries returns this same list every call.
     */
    private static final EntryList $ENTRIES = EntryLists.of(values());
    public static EntryList getEntries(){return $ENTRIES;}
}
