/*
 * Collects uppercase words per language code, limited to the tracker's own dictionary list, and
 * reports the first language to gather two. addWord drops any word whose name, version or
 * availability does not match. lock and a closed state freeze the tracker in different ways. The
 * static helpers rank other languages and dictionary indexes from won games. pickContinueDicts
 * skips a language pair once recordContinue has stored two continues for it under
 * "wrongDictContinues_<played>_<lang>".
 */
package game;

import app.scrabble.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WrongWordTracker {

    public interface WordFilter {
        boolean test(String word);
    }

    private final String name;
    private final String language;
    private final List<String> dictionaries;
    private boolean locked;
    /**
     * Holds uppercase words across every version. advanceVersion does not clear it, so a word is
     * refused for the whole life of the tracker once it has been seen.
     */
    private final Set<String> seenWords = new LinkedHashSet<>();
    private final Map<String, List<String>> wordsByLanguage = new HashMap<>();
    private final Preferences settings;
    // bumped by advanceVersion(), addWord() only takes the current one. closed once a language has collected two words.
    private int version = 0;
    private boolean closed = false;

    public WrongWordTracker(String name, String language, List<String> dictionaries, boolean locked, Preferences settings) {
        this.name = name;
        // Normalized so that the keys written by recordContinue match the ones pickContinueDicts
        // builds from its played language.
        this.language = DictionaryConfig.languageCodeOf(language);
        // Copied before wrapping, so later changes to the caller's list do not reach the tracker.
        this.dictionaries = Collections.unmodifiableList(new ArrayList<>(dictionaries));
        this.locked = locked;
        this.settings = settings;
    }

    /**
     * Returns true unless some won game has the normalized code. For example, one won game in "fr"
     * makes this false for "fr" and true for "it".
     */
    public static boolean hasNoWinIn(String lang, List<DictionaryConfig> games) {
        lang = DictionaryConfig.languageCodeOf(lang);
        // A null list counts as no win.
        if (games == null) return true;
        for (DictionaryConfig c : games) {
            if (c.won && c.languageCode.equals(lang))
                return false;
        }
        return true;
    }

    /**
     * Returns at most two codes. Candidates are languages of won games, most wins first, followed
     * by the frequent list. A candidate is skipped when it is empty, is the played language, is
     * not among extras, is already picked, or has a continue count of 2 or more. Example: wins
     * fr×3 and it×1, played en, extras {it, fr, de}, frequent [de] gives [fr, it]. If en_fr has
     * been continued twice, the result is [it, de].
     */
    public static List<String> pickContinueDicts(String language, List<DictionaryConfig> games, List<String> frequent,
                                                 List<String> extras, Preferences settings) {
        String played = DictionaryConfig.languageCodeOf(language);
        Set<String> offered = new LinkedHashSet<>();
        for (String extra : extras)
            offered.add(DictionaryConfig.languageCodeOf(extra));
        // Languages of won games, counted per language.
        ArrayList<String> languages = new ArrayList<>();
        Map<String, Integer> wins = new HashMap<>();
        if (games != null)
            for (DictionaryConfig c : games) {
                // Lost games and games with an empty language code are skipped.
                if (!c.won || c.languageCode.isEmpty()) continue;
                Integer s = wins.get(c.languageCode);
                if (s == null) languages.add(c.languageCode);
                wins.put(c.languageCode, s == null ? 1 : s + 1);
            }
        // Insertion sort with a strict comparison, so languages with equal win counts keep the
        // order in which they first appeared.
        for (int i = 1; i < languages.size(); i++) {   // most frequent first
            String lang = languages.get(i);
            int j = i - 1;
            while (j >= 0 && wins.get(languages.get(j)) < wins.get(lang)) {
                languages.set(j + 1, languages.get(j));
                j--;
            }
            languages.set(j + 1, lang);
        }
        // Appended without removing duplicates. The picks.contains check below drops repeats.
        if (frequent != null)
            for (String lang : frequent) languages.add(DictionaryConfig.languageCodeOf(lang));
        List<String> picks = new ArrayList<>();
        for (String lang : languages) {
            if (picks.size() == 2) break;
            if (lang.isEmpty() || lang.equals(played) || !offered.contains(lang) || picks.contains(lang)) continue;
            if (settings != null && settings.getInt("wrongDictContinues_" + played + "_" + lang, 0) >= 2)
                continue;
            picks.add(lang);
        }
        return picks;
    }

    // Most used dictionary index among won games in this language, -1 if none.
    public static int mostCommonDictionary(String language, List<DictionaryConfig> games) {
        String lang = DictionaryConfig.languageCodeOf(language);
        Map<Integer, Integer> wins = new HashMap<>();
        int dictionary = -1, best = 0;
        if (games == null) return -1;
        for (DictionaryConfig game : games) {
            if (!game.won || game.dictionaryIndex == -1
                || !game.languageCode.equals(lang)) continue;
            // Only a strictly higher count replaces the current best, so on a tie the index that
            // reached that count first wins. For example, indexes 0, 1, 1, 0 give 1.
            int count = 1 + (wins.get(game.dictionaryIndex) == null ? 0 : wins.get(game.dictionaryIndex));
            wins.put(game.dictionaryIndex, count);
            if (count > best) { dictionary = game.dictionaryIndex; best = count; }
        }
        return dictionary;
    }

    public List<String> getDictionaries() {
        return dictionaries;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Returns a read-only view, not a copy, so later calls to addWord show through it until
     * advanceVersion clears the map.
     */
    public List<String> getWordsFor(String language) {
        List<String> words = wordsByLanguage.get(DictionaryConfig.languageCodeOf(language));
        return words != null ? Collections.unmodifiableList(words) : Collections.emptyList();
    }

    public boolean isLocked() {
        return locked;
    }

    public void recordContinue(String language) {
        if (settings == null) return;
        String key = "wrongDictContinues_" + this.language + '_' + DictionaryConfig.languageCodeOf(language);
        settings.putInt(key, settings.getInt(key, 0) + 1);
    }

    public void lock() {
        locked = true;
    }

    /**
     * Drops the per-language words but keeps seenWords. Once a language has reached two words,
     * this does nothing and the version stays put.
     */
    public void advanceVersion() {
        if (closed) return;
        wordsByLanguage.clear();
        version++;
    }

    /**
     * Uppercases in the English locale, the same way addWord does, so the seen check matches what
     * addWord stored. The version is not checked here.
     */
    public boolean canAccept(String word) {
        return !locked && !dictionaries.isEmpty()
            && word != null && word.length() >= 3
            && !seenWords.contains(word.toUpperCase(Locale.ENGLISH));
    }

    // Records a new word for each listed language; returns the first language that has collected two words, null otherwise.
    public String addWord(String handle, int version, boolean available, String word, List<String> languages) {
        if (locked || !available || handle == null || !handle.equals(name) || word == null) return null;
        // Words tagged with an older version are dropped. For example, a word sent for version 0
        // after one call to advanceVersion returns null.
        if (version != this.version) return null;
        word = word.toUpperCase(Locale.ENGLISH);
        // The word is marked seen before any language matches. A word that fits none of the
        // dictionaries is still refused afterwards, and a word is counted once even if several
        // languages are listed.
        if (!seenWords.add(word)) return null;
        for (String language : languages) {
            String code = DictionaryConfig.languageCodeOf(language);
            // Compares the normalized code with the raw entries of dictionaries, so those entries
            // must already be in the form returned by languageCodeOf.
            if (!dictionaries.contains(code)) continue;
            List<String> words = wordsByLanguage.get(code);
            if (words == null) wordsByLanguage.put(code, words = new ArrayList<>());
            words.add(word);
            // Returns on the first language to reach two, and later entries in languages are skipped
            // for this word. closed only blocks advanceVersion, so addWord keeps accepting words.
            if (words.size() >= 2) {
                closed = true;
                return code;
            }
        }
        return null;
    }

}
