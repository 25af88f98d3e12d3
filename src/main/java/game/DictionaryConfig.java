/*
 * Resolves a dictionary id to an index from 0 to 7 and a two-letter language code, and bundles
 * them with the level, win flag, score and move count of one game. create is the usual entry,
 * going from id to index to language before calling the constructor.
 */
package game;

import java.util.Locale;

/**
 * Dictionary, language, level and result of one finished game.
 */
public class DictionaryConfig {
    /**
     * Indexed by dictionary index; indexes 0 and 1 both give en.
     */
    private static final String[] LANGUAGE_CODES = {"en", "en", "fr", "it", "es", "de", "nl", "pl"};
    /**
     * Prefix table read top to bottom, where the first match wins; the second column is the
     * dictionary index as text.
     */
    private static final String[][] DICTIONARY_TABLE = {
            {"sowpods", "0"}, {"csw",  "0"}, {"nwl",  "1"}, {"twl",  "1"}, {"wwf", "1"},
            {"fr", "2"},      {"isc_it", "3"}, {"it", "3"}, {"fise", "4"}, {"es",  "4"},
            {"de", "5"},      {"nl",   "6"},   {"pl", "7"}
    };

    public final int dictionaryIndex;
    public final String languageCode;
    public final int level;
    public final boolean won;
    public final int score;
    public final int moves;

    public DictionaryConfig(int dictionaryIndex, String languageCode,
                            int level, boolean won,
                            int score, int moves) {
        this.dictionaryIndex = dictionaryIndex;
        // Keeps only the first two characters in lowercase, so EN_us gives en, and the empty
        // language of an unknown index stays empty.
        this.languageCode = languageCodeOf(languageCode);
        this.level = level;
        this.won = won;
        this.score = score;
        this.moves = moves;
    }

    /** Maps a dictionary id to its index, or -1 if unknown. */
    public static int dictionaryIndexOf(String id) {
        if (id == null) return -1;
        String lower = id.toLowerCase(Locale.ENGLISH);
        for (String[] entry : DICTIONARY_TABLE) {
            // A prefix counts only when followed by the end or a non-letter: csw19 gives 0 and
            // nwl2020 gives 1, while french gives -1 because the character after fr is a letter.
            if (lower.startsWith(entry[0]) &&
                    (lower.length() == entry[0].length() || !Character.isLetter(lower.charAt(entry[0].length())))) {
                return Integer.parseInt(entry[1]);
            }
        }
        return -1;
    }

    public static DictionaryConfig create(String id, int level, boolean won,
                                          int score, int moves) {
        int index = dictionaryIndexOf(id);
        return new DictionaryConfig(index, languageFor(index), level, won,
                score, moves);
    }

    public static String languageFor(int dictionaryIndex) {
        return (dictionaryIndex >= 0 && dictionaryIndex < LANGUAGE_CODES.length)
                ? LANGUAGE_CODES[dictionaryIndex] : "";
    }

    public static String languageCodeOf(String value) {
        if (value == null || value.length() < 2) return "";
        return value.substring(0, 2).toLowerCase(Locale.ENGLISH);
    }
}
