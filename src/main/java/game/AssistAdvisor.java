package game;

import app.scrabble.ComputerPlayer;
import app.scrabble.Preferences;

import java.util.ArrayList;
import java.util.List;

// Decides when to warn about assists being off, a dictionary change or a level change, from recent games and stored prompt counters.
public class AssistAdvisor {

    public enum AssistType { HELP_MY_LUCK, PREVENT_RARE_WORDS }

    public enum Difficulty { TOO_HARD, OK, TOO_EASY, UNKNOWN }

    public enum LevelChange { NONE, MUCH_STRONGER, MUCH_WEAKER }

    // Reference values per language (rows) and level (columns), compared with getScoreRatio().
    private static final String[] LANGUAGE_CODES = {"en", "fr", "it", "es", "de", "nl", "pl"};
    /**
     * Row order must match LANGUAGE_CODES, and each row needs at least one entry per
     * ComputerPlayer.Difficulty value, because lookupThreshold indexes a row by any level that
     * passes its range check.
     */
    private static final float[][] thresholds = {
        {6.6f, 9.4f, 13.0f, 17.1f, 18.7f, 20.6f}, {6.6f, 9.5f, 13.2f, 18.0f, 20.4f, 23.6f},
        {6.6f, 9.3f, 13.1f, 18.6f, 21.6f, 28.6f}, {6.6f, 9.5f, 13.2f, 17.9f, 20.2f, 22.9f},
        {6.4f, 9.0f, 12.3f, 15.9f, 17.4f, 17.7f}, {6.5f, 9.1f, 12.7f, 17.5f, 20.0f, 22.5f},
        {6.4f, 9.1f, 12.6f, 16.3f, 17.2f, 16.8f}};
    // Extra factor on the reference before a harder level is suggested.
    private static final float[] tolerances = new float[]{0f, 1.1f, 1.1f, 1.15f, 1.15f, 1.3f};
    // Max displays of a prompt before it stops showing (persisted).
    private static final int MAX_DISPLAYS = 3;
    // Base gap in games between level-hint displays.
    private static final int LEVEL_HINT_MIN_GAP = 5;
    // Cap on how often the gap doubles.
    private static final int LEVEL_HINT_MAX_SHIFT = 20;

    // Unknown languages use the first row; -1 for a level out of range.
    public static float lookupThreshold(int level, String lang) {
        // The same bound protects the tolerances lookup in canStepHarder.
        if (level < 0 || level >= ComputerPlayer.Difficulty.values().length)
            return -1;
        int idx = 0;
        String key = DictionaryConfig.languageCodeOf(lang);
        // There is no break, so a code listed twice would resolve to its last row.
        for (int i = 0; i < LANGUAGE_CODES.length; i++) {
            if (LANGUAGE_CODES[i].equals(key)) {
                idx = i;
            }
        }
        return thresholds[idx][level];
    }

    public static class WordRequest {
        public boolean helpMyLuck = true;        // "Help my luck" is on
        public boolean rareWords = true;         // "Prevent rare words" is on
        public String language = "";
    }

    public static class AssistWarning {
        public final boolean helpMyLuck;   // "Help my luck" is currently Off
        public final boolean basicDico;    // "Basic Dico" is currently Off

        public AssistWarning(boolean helpMyLuck, boolean basicDico) {
            this.helpMyLuck = helpMyLuck;
            this.basicDico = basicDico;
        }
    }

    public static class LevelHint {
        public enum Direction { EASIER, HARDER }
        public final Direction direction;
        public final int fromLevel;
        public final int toLevel;

        public LevelHint(Direction direction, int fromLevel, int toLevel) {
            this.direction = direction;
            this.fromLevel = fromLevel;
            this.toLevel = toLevel;
        }
    }

    public enum WarningAction { ACCEPT, DECLINE, BACK }

    public enum DictChange { NONE, OTHER_LANGUAGE, NORTH_AMERICAN_LIST }

    private final List games;
    private final Preferences prefs;

    // games and prefs may be null.
    public AssistAdvisor(List games, Preferences prefs) {
        // An empty list stands in for null. With no games, getScoreRatio returns -1, getDifficulty
        // gives UNKNOWN and hasLowWinRate gives false.
        this.games = games != null ? games : new ArrayList();
        this.prefs = prefs;
    }

    // Games lost among the latest 20 played at this level.
    private int countLosses(int level) {
        // Only games at this level count toward the 20, and games not won count as losses. Every
        // element of games must be a DictionaryConfig, or the cast throws.
        int seen = 0;
        int losses = 0;
        for (Object o : games) {
            DictionaryConfig game = (DictionaryConfig) o;
            if (game.level != level) continue;
            seen++;
            if (!game.won) losses++;
            if (seen == 20) break;
        }
        return losses;
    }

    private boolean hasWonInLanguage(String lang) {
        for (Object o : games) {
            DictionaryConfig game = (DictionaryConfig) o;
            if (game.won && game.languageCode.equals(lang)) return true;
        }
        return false;
    }

    private boolean hasWonWithDictionary(int dictionaryIndex) {
        for (Object o : games) {
            DictionaryConfig game = (DictionaryConfig) o;
            if (game.won && game.dictionaryIndex == dictionaryIndex) return true;
        }
        return false;
    }

    // At least 5 of the latest 10 games, with under 80% won.
    private boolean hasLowWinRate() {
        int seen = 0;
        int wins = 0;
        for (Object o : games) {
            // The check comes before the increment, so at most 10 games are read. For example, 7
            // won of 10 gives 0.7 and warns, while 8 of 10 gives exactly 0.8 and does not.
            if (seen == 10) break;
            seen++;
            DictionaryConfig game = (DictionaryConfig) o;
            if (game.won) wins++;
        }
        return seen >= 5 && (float) wins / seen < 0.8f;
    }

    // The score ratio must clear the level's reference with margin.
    private boolean canStepHarder(int level, String lang) {
        float scoreRatio = getScoreRatio();
        float threshold = lookupThreshold(level, lang);
        // For en at level 3 the bar is 17.1 * 1.15 + 0.5 = 20.165. The checks scoreRatio > 0 and
        // threshold > 0 reject the -1 returned for no data and for a level out of range.
        return scoreRatio > 0 && threshold > 0 && scoreRatio >= threshold * tolerances[level] + 0.5f;
    }

    // Preference key remembering that the user confirmed turning the assist off.
    private static String getAssistKey(AssistType assist) {
        return assist == AssistType.HELP_MY_LUCK ? "hmlOffConfirmed"
            : "basicDicOffConfirmed";
    }

    // From the win rate of the latest 20 games at this level when there are at least 8, else from the score ratio against the reference.
    public Difficulty getDifficulty(int level, String lang) {
        int seen = 0;
        int wins = 0;
        for (Object o : games) {
            DictionaryConfig game = (DictionaryConfig) o;
            if (game.level != level) continue;
            seen++;
            if (game.won) wins++;
            if (seen == 20) break;
        }
        // For example, 12 won of 20 is 0.6 and counts as too hard. 19 of 20 is exactly 0.95 and
        // counts as OK, and only 20 of 20 is too easy.
        if (seen >= 8) {
            float rate = (float) wins / seen;
            if (rate < 0.65f) return Difficulty.TOO_HARD;
            if (rate > 0.95f) return Difficulty.TOO_EASY;
            return Difficulty.OK;
        }
        // The score ratio covers the latest games at all levels and languages, not only this
        // level.
        float scoreRatio = getScoreRatio();
        float threshold = lookupThreshold(level, lang);
        if (scoreRatio <= 0 || threshold <= 0) return Difficulty.UNKNOWN;
        // With threshold = 13.0, scoreRatio = 13.5 gives 1.04 (too hard), 15 gives 1.15 (OK), and
        // scoreRatio above 16.9 is too easy.
        float ratio = scoreRatio / threshold;
        if (ratio < 1.05f) return Difficulty.TOO_HARD;
        if (ratio > 1.3f) return Difficulty.TOO_EASY;
        return Difficulty.OK;
    }

    // A language already won in or confirmed is not asked about again.
    public DictChange checkDictChange(int oldIdx, String oldLang, int newIdx, String newLang) {
        // An unchanged index returns NONE even when the language strings differ.
        if (oldIdx == newIdx) return DictChange.NONE;
        // Too little data: stay silent.
        if (getScoreRatio() < 0) return DictChange.NONE;
        String oldCode = DictionaryConfig.languageCodeOf(oldLang);
        String newCode = DictionaryConfig.languageCodeOf(newLang);
        if (!oldCode.equals(newCode)) {
            if (hasWonInLanguage(newCode) || isLanguageConfirmed(newCode))
                return DictChange.NONE;
            return DictChange.OTHER_LANGUAGE;
        }
        // Same language: switching from list 0 to list 1, never won with.
        if (oldIdx == 0 && newIdx == 1 && !hasWonWithDictionary(1)) return DictChange.NORTH_AMERICAN_LIST;
        return DictChange.NONE;
    }

    private boolean isLanguageConfirmed(String lang) {
        return prefs != null && prefs.getBoolean("dictLanguageConfirmed_" + lang, false);
    }

    // At most 3 displays and 2 declines, counted separately per direction.
    private boolean isHintAllowed(String displays, String declines) {
        // Without preferences there are no counters, so hints are always allowed.
        return prefs == null
            || (prefs.getInt(displays, 0) < MAX_DISPLAYS
            && prefs.getInt(declines, 0) < 2);
    }

    // The gap in games since the last hint doubles with each hint shown after the first.
    private boolean isInHintBackoff(int gamesDone) {
        if (prefs == null) return false;
        // -1 means no level hint has been shown yet.
        int atLast = prefs.getInt("levelHintGamesAtLast", -1);
        if (atLast < 0) return false;
        // Displays in both directions feed one shared backoff. Totals of 1, 2 and 3 give gaps of
        // 5, 10 and 20 games, and 6 displays give 5 << 5 = 160.
        int displays = Math.max(0, prefs.getInt("levelHintDisplaysEasier", 0)
            + prefs.getInt("levelHintDisplaysHarder", 0) - 1);
        long gap = (long) LEVEL_HINT_MIN_GAP << Math.min(displays, LEVEL_HINT_MAX_SHIFT);
        // If gamesDone is below the stored value, the difference is negative and the backoff
        // holds.
        return gamesDone - atLast < gap;
    }

    // Suggests one step easier or harder, outside the cooldown and within the display caps.
    public LevelHint getLevelHint(int level, String lang, int gamesDone) {
        int max = ComputerPlayer.Difficulty.values().length;
        // The range check keeps level + 1 and findEasierLevel inside the threshold and tolerance
        // tables.
        if (level < 0 || level >= max || isInHintBackoff(gamesDone)) return null;
        Difficulty here = getDifficulty(level, lang);
        // TOO_HARD can come from the score ratio alone. Requiring 3 losses at this level means
        // that case alone never suggests easier.
        if (here == Difficulty.TOO_HARD && level > 0
            && countLosses(level) >= 3
            && isHintAllowed("levelHintDisplaysEasier", "levelHintDeclinesEasier"))
            return new LevelHint(LevelHint.Direction.EASIER, level, findEasierLevel(level, lang));
        // The next level is judged by its own games, or by the ratio when it has fewer than 8, and
        // must also clear the margin in canStepHarder.
        if (here == Difficulty.TOO_EASY && level < max - 1
            && getDifficulty(level + 1, lang) != Difficulty.TOO_HARD
            && canStepHarder(level + 1, lang)
            && isHintAllowed("levelHintDisplaysHarder", "levelHintDeclinesHarder"))
            return new LevelHint(LevelHint.Direction.HARDER, level, level + 1);
        return null;
    }

    // Nearest lower level that is not too hard, else the one just below.
    private int findEasierLevel(int level, String lang) {
        // Callers pass level > 0, so the fallback is never below 0.
        for (int i = level - 1; i >= 0; i--)
            if (getDifficulty(i, lang) != Difficulty.TOO_HARD) return i;
        return level - 1;
    }

    public float getScoreRatio() {
        long score = 0;
        long moves = 0;
        int seen = 0;
        for (Object o : games) {
            // Only the first 20 games count, whatever their level or language. For example,
            // scores summing to 300 over moves summing to 20 give 15.0.
            if (seen == 20) break;
            seen++;
            DictionaryConfig game = (DictionaryConfig) o;
            score += game.score;
            moves += game.moves;
        }
        // Too little data -> ignore rather than guess from a noisy ratio.
        return moves >= 30 ? (float) score / moves : -1;
    }

    public boolean isAssistConfirmed(AssistType assist) {
        return prefs != null && prefs.getBoolean(getAssistKey(assist), false);
    }

    public void confirmAssist(AssistType assist) {
        if (prefs != null) prefs.putBoolean(getAssistKey(assist), true);
    }

    public void confirmLanguage(String lang) {
        if (prefs != null) prefs.putBoolean("dictLanguageConfirmed_" + DictionaryConfig.languageCodeOf(lang), true);
    }

    // A decline stops the assist warning for good.
    public void recordWarningAction(AssistWarning w, WarningAction a) {
        // Only DECLINE is stored. ACCEPT and BACK leave the warning free to appear again until
        // MAX_DISPLAYS is reached.
        if (prefs == null || a != WarningAction.DECLINE) return;
        prefs.putBoolean("assistWarningDismissed", true);
    }

    public void recordWarningDisplay(AssistWarning w) {
        if (prefs == null) return;
        int n = prefs.getInt("assistWarningDisplays", 0);
        prefs.putInt("assistWarningDisplays", n + 1);
    }

    public void recordHintDecline(LevelHint h, WarningAction a) {
        if (prefs == null || a != WarningAction.DECLINE) return;
        String key = h.direction == LevelHint.Direction.EASIER
            ? "levelHintDeclinesEasier" : "levelHintDeclinesHarder";
        // Two declines in a direction block that direction for good through isHintAllowed.
        prefs.putInt(key, prefs.getInt(key, 0) + 1);
    }

    // A display restarts the hint cooldown.
    public void recordHintDisplay(LevelHint h, int gamesDone) {
        if (prefs == null) return;
        String key = h.direction == LevelHint.Direction.EASIER
            ? "levelHintDisplaysEasier" : "levelHintDisplaysHarder";
        prefs.putInt(key, prefs.getInt(key, 0) + 1);
        // Each display also raises the backoff shift used by isInHintBackoff.
        prefs.putInt("levelHintGamesAtLast", gamesDone);
    }

    public LevelChange getLevelChange(int from, int to, String lang) {
        // Moves of one level never prompt.
        if (Math.abs(to - from) < 2) return LevelChange.NONE;
        Difficulty target = getDifficulty(to, lang);
        if (to > from)
            return target == Difficulty.TOO_HARD ? LevelChange.MUCH_STRONGER : LevelChange.NONE;
        return target == Difficulty.TOO_EASY ? LevelChange.MUCH_WEAKER : LevelChange.NONE;
    }

    // One warning for both assists, null when nothing should be shown.
    public AssistWarning getAssistWarning(WordRequest requested) {
        // A dismissal or MAX_DISPLAYS showings silence both assists together. requested must not
        // be null.
        if (prefs != null && (prefs.getBoolean("assistWarningDismissed", false)
            || prefs.getInt("assistWarningDisplays", 0) >= MAX_DISPLAYS)) return null;
        // An assist the user already confirmed turning off is not suggested again.
        boolean suggestHelpMyLuck = !requested.helpMyLuck && !isAssistConfirmed(AssistType.HELP_MY_LUCK);
        // Basic Dico is not suggested for German and Dutch.
        String lang = DictionaryConfig.languageCodeOf(requested.language);
        boolean hasEasyWords = !lang.equals("de") && !lang.equals("nl");
        boolean suggestBasicDico = !requested.rareWords && hasEasyWords && !isAssistConfirmed(AssistType.PREVENT_RARE_WORDS);
        if (!suggestHelpMyLuck && !suggestBasicDico) return null;
        // Only warn when recent results are poor.
        if (!hasLowWinRate()) return null;
        return new AssistWarning(suggestHelpMyLuck, suggestBasicDico);
    }

}
