/*
 * Tracks how often each word from a fixed list of short words is played, keeping one count per
 * word in Preferences. The constructor picks the list from the language prefix, English or French,
 * and leaves it empty otherwise, so other languages never learn anything. recordWordsPlayed raises
 * counts after moves. getLearnedWords and getUnlearnedWords split the list at a count of two. Both
 * read the same keys that recording writes.
 */
package app.scrabble;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class WordLearner {
    private final Preferences prefs;
    private final String prefix;
    private final HashSet wordList;
    public WordLearner(Preferences prefs, String language) {
        this.prefs = prefs;
        // The prefix keeps counts for each language apart; for example, language "en" and word QI
        // give the key "en_QI".
        prefix = language + "_";
        // startsWith lets a regional code that begins with "en" or "fr" pick the same list as the
        // bare language.
        if (language.startsWith("en")) {
            wordList = new HashSet<>(Arrays.asList(
                    "AA", "AB", "ABUT", "ADO", "ADS", "AE", "AG", "ANTE", "AQUA", "ARF", "AVOW", "AW", "AX", "AY", "BEN", "BIZ", "BOT", "CEE", "CIAO", "CUZ",
                    "DAL", "DAN", "DEV", "DIN", "DINO", "DJIN", "DOJO", "DON", "EEEW", "EEW", "EF", "EH", "EINE", "EL", "ELS", "ER", "ETA", "ETUI", "EW", "EWE",
                    "EXEC", "FA", "FAVA", "FOO", "FRO", "GEEZ", "GIT", "GOJI", "GRR", "HAHA", "HM", "INFO", "IOTA", "IXIA", "JEEZ", "JEFE", "JELL", "JO", "JOHN",
                    "KA", "KEA", "KOI", "LEE", "LOO", "LOR", "LUX", "MED", "MEG", "MI", "MU", "NAH", "NIB", "NITE", "NU", "OFT", "OI", "OK", "OKA", "OUD", "OUTA", "OUZO", "OW", "OXO",
                    "PA", "PEE", "PEG", "PI", "QAT", "QATS", "QI", "QIS", "QUA", "QUOD", "REC", "RES", "REX", "RHO", "RIA", "RUNE",
                    "SAL", "SEC", "SER", "SH", "TAXA", "THO", "TI", "UH", "UT", "VAX", "VEE", "VEG", "VID", "VIVA", "VOX",
                    "WAT", "WEE", "WHIZ", "XI", "XIS", "XU",
                    "YE", "YER", "YO", "YUZU", "ZAX", "ZEBU", "ZEN", "ZETA", "ZIT", "ZITI"));
        } else if (language.startsWith("fr")) {
            // French short words
            wordList = new HashSet<>(Arrays.asList(
                    "AA", "ACE", "ALES", "ALU", "ANI", "API", "ARA", "AYS", "BE", "BEA", "BEY", "BI", "BYE", "CAB", "CAF", "COX", "DAL", "DAW", "DEO", "DIA", "DRY",
                    "ECO", "ERG", "ETA", "ETAI", "EWE", "EXO", "FAQ", "GEX", "HEM", "HIA", "HIE", "IVE", "IXA", "IXE", "JAB", "JAM", "JAN", "JAR", "JAS",
                    "KAN", "KAT", "KEA", "KEN", "KET", "KHI", "KIL", "KIP", "KOB", "KOI", "KOP", "KOT", "KRU", "KSI", "KWA", "KYU",
                    "LAD", "LED", "LEK", "LESA", "LEZ", "MAX", "MIX", "MOX", "MUG", "MYE", "NAY", "NEY", "NIET", "OHM", "OKA",
                    "OLA", "OUD", "OUT", "OVE", "OXO", "OYE", "PAT", "PHO", "QI", "QAT", "QIN", "RAY", "REA", "REE", "REG", "RHO", "RIA", "RYE",
                    "SATE", "SAX", "SEP", "SKA", "SPI", "TAG", "UD", "UDS",
                    "VAU", "VES", "WAD", "WAP", "WAX", "WUS", "YAK", "YAM", "YET", "YOD", "YUE", "ZEC", "ZEE", "ZEK", "ZIG", "ZIP", "ZOE", "ZUP"
                    ));
        } else {
            wordList = new HashSet<>();
        }
    }

    public Set getLearnedWords() {
        HashSet learned = new HashSet();
        for (String word: (HashSet<String>)wordList) {
            // A word counts as learned once it has been played at least twice; a key never written
            // reads as 0.
            if (prefs.getInt(prefix + word, 0) >= 2) learned.add(word);
        }
        return learned;
    }

    public Set getUnlearnedWords() {
        HashSet unlearned = new HashSet();
        for (String word: (HashSet<String>)wordList) {
            // Same test as getLearnedWords reversed, so at any moment each listed word falls into
            // exactly one of the two sets.
            if (prefs.getInt(prefix + word, 0) < 2) unlearned.add(word);
        }
        return unlearned;
    }

    public void recordWordsPlayed(List moves) {
        try {
            for (Move move : (List<Move>) moves) {
                // Uppercasing with the English locale matches the uppercase list entries, so
                // lowercase plays still count; words outside the list are ignored.
                if (wordList.contains(move.word.toUpperCase(Locale.ENGLISH))) {
                    String key = prefix + move.word.toUpperCase(Locale.ENGLISH);
                    int learnedness = prefs.getInt(key, 0);
                    // Each play adds one, so a word goes 0, 1, 2 and joins the learned set on its
                    // second play.
                    ++learnedness;
                    prefs.putInt(key, learnedness);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null word, is printed and stops counting for the remaining
            // moves in the list.
            e.printStackTrace();
        }
    }
}
