/*
 * Exercises settings and prompts from the app's launch under Robolectric. It covers settings
 * opened from a game with their changes seen on return, the dictionary prompt at a new game, the
 * wrong-dictionary prompt after foreign words, and consent dialogs for an EEA SIM country. setUp
 * resets the process-wide PromptManager's open-window flags by reflection and points
 * GuardDialogs.pendingEvents at the events list. tearDown clears that list hook together with
 * GuardFactory.cachedGames. The helpers launch the welcome screen, start a solo game, lay a word
 * from the centre, click dialog labels and save dialog screenshots.
 */
package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import game.DictionaryConfig;
import game.GuardDialogs;
import game.GuardFactory;
import game.PromptManager;

/**
 * Settings and prompts from the app's start: the settings screen from the game's Options button,
 * the guard prompts of a new game and of a word of another language, the consent dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class SettingsAndPromptsTest {

    /**
     * Receives the guard prompts' events as "name:action" strings, such as "dict_change:shown", in
     * the order they happen.
     */
    private final List<String> events = new ArrayList<>();
    private Activity welcome;
    /**
     * The controller is kept so the game can be paused and resumed once settings close.
     */
    private ActivityController<GameActivity> gameController;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        // PromptManager is one per process: windows left open by earlier tests must not hold back these prompts.
        PromptManager prompts = PromptManager.getInstance();
        for (String window : new String[]{"quietActive", "consentActive", "interstitialActive", "signInActive"}) {
            // The flags are private, hence the reflection; a renamed field makes setUp fail with
            // NoSuchFieldException.
            java.lang.reflect.Field field = PromptManager.class.getDeclaredField(window);
            field.setAccessible(true);
            field.setBoolean(prompts, false);
        }
        GuardDialogs.pendingEvents = events;
        // With share_last_move off, no share offer follows a good move and holds up Droid's turn.
        prefs().edit().putBoolean("key_tips_shown", true).putBoolean("share_last_move", false).commit();
    }

    @After
    public void tearDown() {
        GuardDialogs.pendingEvents = null;
        // The cached game list is static, so leaving it set would hand this test's twelve games to
        // later tests.
        GuardFactory.cachedGames = null;
    }

    @Test
    public void settingsOpenFromTheGameWithItsIdAndTheirChangesApplyOnReturn() throws Exception {
        startSoloGame(0, 0);
        playWord("OX");                                          // a move's score bubble
        assertEquals(View.VISIBLE, game.playerBubble.getVisibility());
        // Before the setting changes, the player's bubble uses the score-sheet player colour and
        // Droid's bubble uses the blue bubble colour.
        assertEquals(game.getColor(R.color.score_sheet_player_color),
                ((GradientDrawable) game.playerBubble.getBackground()).getColor().getDefaultColor());
        assertEquals(game.getColor(R.color.blue_bubble), ((GradientDrawable) game.droidBubble.getBackground()).getColor().getDefaultColor());
        // The teacher button stays hidden while the teacher setting is off.
        assertEquals(View.GONE, game.findViewById(R.id.btn_teacher).getVisibility());
        game.findViewById(R.id.btn_options).performClick();
        ActivityController<MyPreferences> settings = AppRun.follow(game, MyPreferences.class);
        MyPreferences screen = settings.get();
        // The game opens settings with itself as the source and its non-empty game id, the same
        // extras MyPreferencesTest sets by hand.
        assertEquals("game", screen.getIntent().getStringExtra(MyPreferences.EXTRA_SOURCE));
        assertFalse(game.scores.gameStats.gameId.isEmpty());
        assertEquals(game.scores.gameStats.gameId, screen.getIntent().getStringExtra(MyPreferences.EXTRA_GAME_ID));
        System.out.println("Settings from the game: " + AppRun.screen(screen, "settings_from_game"));
        MyPreferencesTest.click(screen, screen.findPreference(screen.getString(R.string.key_teacher)));
        assertTrue(prefs().getBoolean(screen.getString(R.string.key_teacher), false));
        MyPreferencesTest.click(screen, screen.findPreference(screen.getString(R.string.key_score_notif_type)));
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.radioButton2).performClick();        // as a message
        choice.findViewById(R.id.dialog_affirmtive_button).performClick();
        // Settings is finished and torn down, then the game is paused and resumed as on a real
        // return; the checks after the idle show the changes applied.
        screen.finish();
        settings.pause().stop().destroy();
        gameController.pause().resume();
        GameToolsTest.idle(1000);
        assertEquals(View.VISIBLE, game.findViewById(R.id.btn_teacher).getVisibility());
        // Choosing the message display hides both score bubbles.
        assertEquals(View.GONE, game.playerBubble.getVisibility());
        assertEquals(View.GONE, game.droidBubble.getVisibility());
        System.out.println("Game with the teacher: " + AppRun.screen(game, "game_with_teacher"));
    }

    @Test
    public void anotherLanguageAtANewGameRaisesTheDictionaryPrompt() throws Exception {
        // Twelve games won in English (SOWPODS) at level 2, the last one too.
        List<DictionaryConfig> games = new ArrayList<>();
        for (int i = 0; i < 12; i++) games.add(DictionaryConfig.create("sowpods2024.dat", 2, true, 120, 10));
        GuardFactory.cachedGames = games;
        // The last game stored is dictionary 0 at level 2, the one the prompt offers to go back
        // to.
        app().getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE).edit().putInt("dict_id", 0).putInt("level_id", 2).commit();

        newGame(2, 2);                                            // French
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        List<String> texts = saveDialog(welcome, prompt, "prompt_dict_change");
        System.out.println("Dictionary prompt: " + texts);
        assertTrue(texts.contains("Stop playing in English?"));
        // No game activity has started yet, because the prompt comes first.
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
        clickText(prompt, "No, not French");                       // back to English
        // The prompt logs its display and then its cancel, in that order.
        assertEquals(List.of("dict_change:shown", "dict_change:cancel"), events);
        Intent started = shadowOf(welcome).getNextStartedActivity();
        // Cancelling starts the game with dictionary 0 and stores 0 back in GAME_STATE.
        assertEquals(0, started.getIntExtra("dict_id", -1));
        assertEquals(0, app().getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE).getInt("dict_id", -1));
    }

    @Test
    @Config(qualifiers = "fr-rFR-w360dp-h780dp-xhdpi")
    public void twoFrenchWordsInAnEnglishGameRaiseTheWrongDictionaryPrompt() throws Exception {
        startSoloGame(0, 0);                                      // English, on a French phone
        playWord("CHIEN");
        // The first foreign word scores nothing and raises no prompt yet.
        assertEquals(0, game.scores.playerScore);
        assertTrue(events.isEmpty());
        // The second foreign word is the one that raises the prompt.
        playWord("OISEAU");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        List<String> texts = saveDialog(game, prompt, "prompt_wrong_dict");
        System.out.println("Wrong dictionary prompt: " + texts);
        assertTrue(texts.contains("Another language?"));
        clickText(prompt, "New game in French");
        // Choosing French finishes this game, and the game started next uses dictionary 2 with
        // language code fr.
        assertTrue(game.isFinishing());
        GameActivity french = AppRun.follow(game, GameActivity.class).get();
        assertEquals(2, french.dictionaryId);
        assertEquals("fr", french.getLanguageCode());
        AppRun.screen(french, "game_in_french");
    }

    @Test
    public void inTheEeaTheWelcomeScreenAsksForConsentAndStoresTheChoice() throws Exception {
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country is set before launch, so the welcome screen sees a French SIM when it
        // decides to ask for consent.
        shadowOf(phone).setSimCountryIso("fr");
        welcome = AppRun.launch().get();
        GameToolsTest.idle(0);
        Dialog first = ShadowDialog.getLatestDialog();
        System.out.println("Consent 1: " + saveDialog(welcome, first, "consent_welcome_1"));
        first.getWindow().getDecorView().findViewWithTag("2").performClick();   // more info
        GameToolsTest.idle(0);
        Dialog second = ShadowDialog.getLatestDialog();
        // Opening the second dialog closes the first.
        assertFalse(first.isShowing());
        System.out.println("Consent 2: " + saveDialog(welcome, second, "consent_welcome_2"));
        second.getWindow().getDecorView().findViewWithTag("1").performClick();  // accept
        GameToolsTest.idle(0);
        assertFalse(second.isShowing());
        // Accepting stores the IAB consent strings and the saved flag in the default preferences.
        assertEquals("1", prefs().getString("IABConsent_SubjectToGDPR", null));
        assertEquals("11111", prefs().getString("IABConsent_ParsedPurposeConsents", null));
        assertTrue(prefs().getBoolean("key_gdpr_consent_saved", false));
    }

    // ---- helpers ----

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** The welcome screen's New game dialog with this dictionary and level, the player first. */
    private void newGame(int dictId, int levelId) throws Exception {
        welcome = AppRun.launch().get();
        GameToolsTest.newGame(welcome, dictId, levelId);
    }

    private void startSoloGame(int dictId, int levelId) throws Exception {
        newGame(dictId, levelId);
        gameController = AppRun.follow(welcome, GameActivity.class);
        game = gameController.get();
        GameToolsTest.idle(0);
    }

    /** The word's tiles on the centre row (the rack's tiles take its letters), then Play. */
    private void playWord(String word) {
        // Recall comes first, so tiles from an earlier try return to the rack and the first slots
        // can carry the word.
        game.findViewById(R.id.btn_recall).performClick();
        for (int i = 0; i < word.length(); i++) {
            LetterView tile = game.rackLetters.get(i);
            // Each rack tile is unblanked and relabelled with the word's letter, so any word can
            // be played whatever was drawn; a word longer than the rack list fails at get.
            tile.isBlank = false;
            tile.setLetter(word.charAt(i));
            // Letter i goes to cell (7 + i, 7), so the word starts at (7, 7) and moves one cell
            // per letter.
            GameToolsTest.drag(game, tile, 7 + i, 7);
        }
        game.findViewById(R.id.btn_play).performClick();
        GameToolsTest.idle(0);
    }

    private static void clickText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches contained text and ignores case, so only views whose whole
        // text equals the label are kept, and exactly one must remain.
        found.removeIf(v -> !text.equals(((android.widget.TextView) v).getText().toString()));
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
        GameToolsTest.idle(0);
    }

    /** Saves the screen with the dialog over it as target/screens/NAME.png; returns the dialog's texts. */
    private static List<String> saveDialog(Activity activity, Dialog dialog, String name) throws Exception {
        GameToolsTest.saveDialog(activity, dialog, name);
        List<String> texts = new ArrayList<>();
        // Texts are collected from the dialog's whole window, buttons included.
        AppRun.collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }
}
