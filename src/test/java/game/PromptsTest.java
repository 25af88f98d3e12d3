/*
 * Robolectric tests of AssistAdvisor, WrongWordTracker and the GuardDialogs prompts, each run on a
 * game history that the test builds. The advisor helper puts the history into the static
 * GuardFactory.cachedGames before calling GuardFactory.createAdvisor. GuardDialogs.pendingEvents
 * points at a list owned by the test instance, so a test can compare the events of shown and
 * answered prompts in order. tearDown clears both static fields so that no history or list carries
 * into the next test.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dialog.DefaultDialog;

/** The settings-guard prompts: when each one is raised, and what its answers record. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuardDialogs.pendingEvents = events;
    }

    @After
    public void tearDown() {
        GuardFactory.cachedGames = null;
        GuardDialogs.pendingEvents = null;
    }

    /** Recent games, newest first: `won` of `played` won, 10 moves each at `perMove` points. */
    private static List<DictionaryConfig> games(String dict, int level, int played, int won, int perMove) {
        List<DictionaryConfig> list = new ArrayList<>();
        for (int i = 0; i < played; i++) {
            // The first `won` entries are the wins, so with the list newest first the wins are the
            // most recent games. For example, games(d, 2, 5, 3, 12) makes five level-2 games of
            // 120 points each, with the three newest won.
            list.add(DictionaryConfig.create(dict, level, i < won, perMove * 10, 10));
        }
        return list;
    }

    private AssistAdvisor advisor(List<DictionaryConfig> games) {
        GuardFactory.cachedGames = games;
        return GuardFactory.createAdvisor(activity);
    }

    @Test
    public void dictionaryChangeAsksForAnotherLanguageOrTheNorthAmericanListUntilConfirmed() {
        AssistAdvisor advisor = advisor(games("sowpods2024.dat", 2, 5, 3, 12));
        // With one history the answer follows the arguments: the "fr" call gives OTHER_LANGUAGE,
        // the "en" call with 1 gives NORTH_AMERICAN_LIST, and a first argument of 1 gives NONE.
        assertEquals(AssistAdvisor.DictChange.OTHER_LANGUAGE, advisor.checkDictChange(0, "en", 2, "fr"));
        assertEquals(AssistAdvisor.DictChange.NORTH_AMERICAN_LIST, advisor.checkDictChange(0, "en", 1, "en"));
        assertEquals(AssistAdvisor.DictChange.NONE, advisor.checkDictChange(1, "en", 0, "en"));
        // The same call on a fr_2024.dat history is silent, so the prompt depends on the
        // dictionary the games were played with.
        assertEquals(AssistAdvisor.DictChange.NONE, advisor(games("fr_2024.dat", 2, 5, 3, 12)).checkDictChange(0, "en", 2, "fr"));
        // Too few moves to judge: silent.
        assertEquals(AssistAdvisor.DictChange.NONE, advisor(games("sowpods2024.dat", 2, 2, 1, 12)).checkDictChange(0, "en", 2, "fr"));

        boolean[] confirmed = {false};
        DefaultDialog dialog = GuardDialogs.dictChangeDialog(activity, AssistAdvisor.DictChange.OTHER_LANGUAGE, "en", "fr",
                () -> { advisor.confirmLanguage("fr"); confirmed[0] = true; }, null);
        // The affirmative answer sits in the second slot of these confirmations.
        dialog.findViewById(android.R.id.content).findViewWithTag("2").performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("dict_change:shown", "dict_change:confirm"), events);
        // A new advisor over the same history is silent too, so the confirmation outlives the
        // advisor instance.
        assertEquals(AssistAdvisor.DictChange.NONE,
                advisor(games("sowpods2024.dat", 2, 5, 3, 12)).checkDictChange(0, "en", 2, "fr"));
    }

    @Test
    public void levelChangeAsksOnlyForJumpsOfTwoLevelsTowardAMismatch() {
        // Ten level-5 games, two of them won: the pair 2 and 5, three levels apart, prompts, while
        // 4 and 5, one level apart, does not.
        AssistAdvisor lost = advisor(games("sowpods2024.dat", 5, 10, 2, 12));
        assertEquals(AssistAdvisor.LevelChange.MUCH_STRONGER, lost.getLevelChange(2, 5, "en"));
        assertEquals(AssistAdvisor.LevelChange.NONE, lost.getLevelChange(4, 5, "en"));
        // No games at level 0, but a score ratio far above its reference.
        AssistAdvisor strong = advisor(games("sowpods2024.dat", 4, 10, 9, 20));
        // Nine of ten won at level 4 with 200 points each: the pair 4 then 0 warns and the reverse
        // pair does not, so the order of the pair matters as well as the gap.
        assertEquals(AssistAdvisor.LevelChange.MUCH_WEAKER, strong.getLevelChange(4, 0, "en"));
        assertEquals(AssistAdvisor.LevelChange.NONE, strong.getLevelChange(0, 4, "en"));
    }

    @Test
    public void assistWarningNeedsPoorResultsAndStopsAfterADecline() {
        AssistAdvisor.WordRequest request = new AssistAdvisor.WordRequest();
        request.helpMyLuck = false;
        request.language = "en";
        // Nine wins of ten give no warning; five of ten give a warning with helpMyLuck set and
        // basicDico not set.
        assertNull(advisor(games("sowpods2024.dat", 2, 10, 9, 12)).getAssistWarning(request));
        AssistAdvisor advisor = advisor(games("sowpods2024.dat", 2, 10, 5, 12));
        AssistAdvisor.AssistWarning warning = advisor.getAssistWarning(request);
        assertTrue(warning.helpMyLuck);
        assertFalse(warning.basicDico);
        // The basic dictionary is never suggested in German.
        AssistAdvisor.WordRequest german = new AssistAdvisor.WordRequest();
        german.rareWords = false;
        german.language = "de";
        assertNull(advisor.getAssistWarning(german));
        // After one DECLINE, the request that was warned gets null, so the advisor remembers the
        // decline.
        advisor.recordWarningAction(warning, AssistAdvisor.WarningAction.DECLINE);
        assertNull(advisor.getAssistWarning(request));
    }

    @Test
    public void assistTurnedOffOnceConfirmedIsNotSuggestedAgain() {
        AssistAdvisor advisor = advisor(games("sowpods2024.dat", 2, 10, 5, 12));
        boolean[] off = {false};
        GuardDialogs.assistOffDialog(activity, AssistAdvisor.AssistType.HELP_MY_LUCK,
                () -> { advisor.confirmAssist(AssistAdvisor.AssistType.HELP_MY_LUCK); off[0] = true; }, null)
                .findViewById(android.R.id.content).findViewWithTag("2").performClick();
        assertTrue(off[0]);
        AssistAdvisor.WordRequest request = new AssistAdvisor.WordRequest();
        request.helpMyLuck = false;
        // The previous test's history and request gave a warning; here confirmAssist alone is
        // enough to turn it off.
        assertNull(advisor.getAssistWarning(request));
    }

    @Test
    public void levelHintSuggestsAStepAndBacksOffAfterShowing() {
        AssistAdvisor losing = advisor(games("sowpods2024.dat", 3, 20, 0, 8));
        AssistAdvisor.LevelHint easier = losing.getLevelHint(3, "en", 20);
        assertEquals(AssistAdvisor.LevelHint.Direction.EASIER, easier.direction);
        assertTrue(easier.toLevel < 3);
        // Recorded at game 20, the hint stays off at game 24 and returns at game 25, a five-game
        // backoff on these numbers.
        losing.recordHintDisplay(easier, 20);
        assertNull(losing.getLevelHint(3, "en", 24));
        assertNotNull(losing.getLevelHint(3, "en", 25));

        // The backoff is shared by both directions: 20 games later it is over.
        AssistAdvisor.LevelHint harder = advisor(games("sowpods2024.dat", 1, 20, 20, 20)).getLevelHint(1, "en", 40);
        assertEquals(AssistAdvisor.LevelHint.Direction.HARDER, harder.direction);
        assertEquals(2, harder.toLevel);
        // Sixteen wins of twenty at level 2 with 140 points each give no hint in either direction.
        assertNull(advisor(games("sowpods2024.dat", 2, 20, 16, 14)).getLevelHint(2, "en", 40));
    }

    @Test
    public void wrongDictionaryPromptComesWithTheSecondWordValidInAnotherLanguage() {
        WordValidator french = WordValidator.create(activity, 2);
        assertTrue(french.test("MAISON"));
        assertFalse(french.test("HOUSE"));
        WrongWordTracker tracker = new WrongWordTracker("g1", "en", Arrays.asList("fr", "it"), false,
                GuardFactory.createSettings(activity));
        assertTrue(tracker.canAccept("maison"));
        // addWord takes the current version from getVersion and returns a language only when a
        // prompt is due; the first French word gives none.
        assertNull(tracker.addWord("g1", tracker.getVersion(), true, "maison", Arrays.asList("fr")));
        // Matching ignores case: after maison has been added, MAISON is refused.
        assertFalse(tracker.canAccept("MAISON"));
        // An English word between the two French ones does not reset the count, so the second
        // French word, chien, returns "fr".
        assertNull(tracker.addWord("g1", tracker.getVersion(), true, "house", Arrays.asList("en")));
        assertEquals("fr", tracker.addWord("g1", tracker.getVersion(), true, "chien", Arrays.asList("fr")));
        assertEquals(Arrays.asList("MAISON", "CHIEN"), tracker.getWordsFor("fr"));

        // The dialog is only created here, yet its shown event is recorded with no answer clicked.
        GuardDialogs.wrongDictDialog(activity, "en", "fr", "CHIEN", "MAISON, CHIEN", null, null, null);
        assertEquals(Arrays.asList("wrong_dict:shown"), events);
        // Two "continue" answers from English stop offering French.
        tracker.recordContinue("fr");
        tracker.recordContinue("fr");
        // pickContinueDicts reads a separately created settings object, so the two continues are
        // stored beyond the tracker; of "fr" and "it", only "it" remains.
        assertEquals(Arrays.asList("it"), WrongWordTracker.pickContinueDicts("en", null, Arrays.asList("fr", "it"),
                Arrays.asList("en", "fr", "it"), GuardFactory.createSettings(activity)));
    }
}
