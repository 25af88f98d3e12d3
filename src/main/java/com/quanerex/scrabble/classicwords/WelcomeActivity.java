/*
 * Runs the home screen: it sets the remote config defaults, wires the icon buttons to one click
 * handler, and shows the resume and discard rows only while a solo game is saved in the GAME_STATE
 * prefs. A new solo game goes from showNewGameDialog into guardNewGame, which can chain up to four
 * settings prompts before startSoloGame saves the choices and opens GameActivity. Each prompt goes
 * through submitGuard, and its held-back path carries the chain on as if that prompt were skipped.
 * Pass-and-play buttons are handed to PnpManager, and activity results go to GoogleGamesManager.
 */
package com.quanerex.scrabble.classicwords;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quanerex.ads.AdsUtilities;
import com.quanerex.scrabble.util.GdprConsentManager;
import com.quanerex.scrabble.util.MyBaseActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.scrabble.ComputerPlayer;
import app.support.CrashLogger;
import app.sync.GoogleGamesManager;
import app.support.WelcomeIconLayout;
import game.AssistAdvisor;
import game.GuardDialogs;
import game.GuardFactory;
import game.PromptManager;

/**
 * The home screen: starts and resumes games and opens the other screens.
 */
public class WelcomeActivity extends MyBaseActivity implements View.OnClickListener {

    /** In-app defaults of the remote config values. */
    public static final Map<String, Object> remoteConfigDefaults = new HashMap<>();
    static {
        // Firebase Remote Config falls back to these values for any key that has no activated
        // remote value, so each key and value type here must match what the code reading it
        // expects.
        remoteConfigDefaults.put("game_report_sample_pct", 100L);
        remoteConfigDefaults.put("game_report_moves_pct", 20L);
        remoteConfigDefaults.put("send_game_reports", true);
        remoteConfigDefaults.put("force_interstitial_on_back", false);
        remoteConfigDefaults.put("hml_ab_experiment", "");
        remoteConfigDefaults.put("hml_ab_arms", "LEGACY:100");
        remoteConfigDefaults.put("hml_mode", "LEGACY");
        remoteConfigDefaults.put("hml_ab_send_results", true);
        remoteConfigDefaults.put("analytics_base_url", "");
        remoteConfigDefaults.put("settings_guard_enabled", true);
        remoteConfigDefaults.put("show_google_consent_form", false);
    }

    private WelcomeIconLayout iconLayout;
    /**
     * Created in onCreate and used by onClick and onResume.
     */
    private PnpManager pnpManager;

    /** True unless the app was installed from the Amazon store. */
    public static boolean isGoogleMarket(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // A null installer, as for a sideloaded or test install, counts as Google; only an
            // installer package starting with com.amazon gives false.
            return installer == null || !installer.startsWith("com.amazon");
        } catch (Exception e) {
            // Any failure to query the installer also counts as Google.
            return true;
        }
    }

    /** The dictionary that matches the device's language, English otherwise. */
    public static int getDefaultDictionaryId() {
        Locale locale = Locale.getDefault();
        // US English maps to index 1.
        if ("US".equals(locale.getCountry()) && "en".equals(locale.getLanguage())) {
            return 1;
        }
        // The search starts at 2, so indices 0 and 1 are reached only through the two fixed
        // returns; for example en_GB skips index 1 and, unless "en" is listed again from index 2
        // on, falls through to 0.
        for (int i = 2; i < DictionarySpinnerAdapter.dictionaryLanguages.length; i++) {
            if (DictionarySpinnerAdapter.dictionaryLanguages[i].equals(locale.getLanguage())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        try {
            // A failure to set the defaults is only logged, and onCreate carries on.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(remoteConfigDefaults);
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
        GdprConsentManager.askForConsentIfNeeded(this);
        // Every id in WelcomeIconLayout.buttonIds must exist in activity_welcome, because the
        // result of findViewById is used at once; each click then lands in onClick.
        for (int id : WelcomeIconLayout.buttonIds) {
            findViewById(id).setOnClickListener(this);
        }
        iconLayout = new WelcomeIconLayout(this);
        pnpManager = new PnpManager(this);
        AdsUtilities.showBanner(this, findViewById(R.id.ad_banner_container), "welcome");
        ActivityHelper.onWelcomeShown(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so also each time the user comes back from another screen.
        GoogleGamesManager.onWelcomeStart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unfiltered to GoogleGamesManager along with its request code.
        GoogleGamesManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Ids not matched here are ignored.
        if (view.getId() == R.id.btn_new_game) {
            showNewGameDialog();
        } else if (view.getId() == R.id.btn_history_chart) {
            startActivity(new Intent(this, HistoryChartActivity.class));
        } else if (view.getId() == R.id.btn_achievement) {
            GoogleGamesManager.showAchievements(this);
        } else if (view.getId() == R.id.btn_theme) {
            startActivity(new Intent(this, ThemeActivity.class));
        } else if (view.getId() == R.id.btn_unlock) {
            startActivity(new Intent(this, BuyPlusActivity.class));
        } else if (view.getId() == R.id.btn_resume_game) {
            // Resume sends only the solo flag and resume_game, without dict_id or level_id.
            startActivity(new Intent(this, GameActivity.class).putExtra("isSoloMode", true).putExtra("resume_game", true));
        } else if (view.getId() == R.id.btn_discard_game) {
            // Only the board key is removed, which is the marker that showSavedSoloGame tests;
            // dict_id and level_id stay, so the next new-game dialog keeps its choices. The rows
            // are then hidden at once rather than on the next onResume.
            getSharedPreferences("GAME_STATE", MODE_PRIVATE).edit().remove("board").apply();
            showSavedSoloGame();
        } else if (view.getId() == R.id.btn_pnp) {
            pnpManager.startNewGame();
        } else if (view.getId() == R.id.pnp_resume_game) {
            pnpManager.resumeGame();
        } else if (view.getId() == R.id.pnp_discard_game) {
            // The pass-and-play discard button opens the new-game setup instead of only clearing
            // the saved game.
            pnpManager.showNewGameSetup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, since a game may have been saved or discarded in GameActivity
        // in the meantime.
        showSavedSoloGame();
        pnpManager.loadSavedState();
        // Once the buttons shown are measured
        findViewById(R.id.welcome_root).post(() -> iconLayout.relayout(WelcomeActivity.this));
    }

    /** Resume and discard show only while a solo game is saved (GameActivity.saveSoloGame). */
    private void showSavedSoloGame() {
        // Only the presence of the board key decides; the parent view of each button is toggled,
        // not the button itself.
        int visibility = getSharedPreferences("GAME_STATE", MODE_PRIVATE).contains("board") ? View.VISIBLE : View.GONE;
        ((View) findViewById(R.id.btn_resume_game).getParent()).setVisibility(visibility);
        ((View) findViewById(R.id.btn_discard_game).getParent()).setVisibility(visibility);
    }

    /**
     * A solo game: the dictionary and Droid's level are chosen, kept in the prefs GAME_STATE and
     * passed to the game screen, with whether the player starts (else a coin toss decides).
     */
    private void showNewGameDialog() {
        final SharedPreferences state = getSharedPreferences("GAME_STATE", MODE_PRIVATE);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted to pixels and truncated: density 2.0 gives 32px and 1.5 gives 24px. The
        // bottom padding is left at 0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);
        final Spinner dictionary = new Spinner(this);
        dictionary.setAdapter(new DictionarySpinnerAdapter(this));
        // The last chosen dictionary is preselected, else the device default. The spinner position
        // is later used as the dictionary id and as an index into dictionaryLanguages, so the
        // adapter order must follow that array.
        dictionary.setSelection(state.getInt("dict_id", getDefaultDictionaryId()));
        final Spinner level = new Spinner(this);
        level.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.game_screen_levels)));
        // The level position is stored as level_id and defaults to the ordinal of
        // Difficulty.normal, so list position and difficulty ordinal are treated as the same
        // number.
        level.setSelection(state.getInt("level_id", ComputerPlayer.Difficulty.normal.ordinal()));
        final CheckBox playFirst = new CheckBox(this);
        playFirst.setText(R.string.game_screen_new_game_play_first);
        TextView dictionaryLabel = new TextView(this);
        dictionaryLabel.setText(R.string.game_screen_new_game_dictionary);
        TextView levelLabel = new TextView(this);
        levelLabel.setText(R.string.game_screen_new_game_level);
        content.addView(dictionaryLabel);
        content.addView(dictionary);
        content.addView(levelLabel);
        content.addView(level);
        content.addView(playFirst);
        // Only the start button acts, and it reads the three controls when pressed. With the
        // remote guard off the advisor is null, so guardNewGame starts the game at once without
        // any prompt.
        new AlertDialog.Builder(this)
                .setTitle(R.string.game_screen_new_game_title)
                .setView(content)
                .setPositiveButton(R.string.game_screen_new_game_start, (dialog, which) -> guardNewGame(
                        GuardFactory.isRemoteGuardEnabled() ? GuardFactory.createAdvisor(this) : null, 0,
                        dictionary.getSelectedItemPosition(), level.getSelectedItemPosition(), playFirst.isChecked()))
                .show();
    }

    private void startSoloGame(int dictId, int levelId, boolean playFirst) {
        // Saved before launching, so the next dialog preselects these values and the next
        // guardNewGame compares against them.
        getSharedPreferences("GAME_STATE", MODE_PRIVATE).edit().putInt("dict_id", dictId)
                .putInt("level_id", levelId).apply();
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("isSoloMode", true);
        intent.putExtra("dict_id", dictId);
        intent.putExtra("level_id", levelId);
        intent.putExtra("intent_key_player_play_first", playFirst);
        startActivity(intent);
    }

    /**
     * The settings guards before a new solo game, in turn from step: a change of dictionary or of
     * level against the last game (GAME_STATE), assists that are off, then the level hint. An answer
     * may change the game, Back on a warning or a hint starts none.
     */
    private void guardNewGame(AssistAdvisor advisor, int step, int dictId, int levelId, boolean playFirst) {
        // A null advisor skips every guard.
        if (advisor == null) {
            startSoloGame(dictId, levelId, playFirst);
            return;
        }
        SharedPreferences state = getSharedPreferences("GAME_STATE", MODE_PRIVATE);
        // Uses the same defaults as the dialog, so before any game has been saved the comparison
        // is against the device dictionary and the normal level.
        int oldDict = state.getInt("dict_id", getDefaultDictionaryId());
        int oldLevel = state.getInt("level_id", ComputerPlayer.Difficulty.normal.ordinal());
        String[] languages = DictionarySpinnerAdapter.dictionaryLanguages;
        String[] levels = getResources().getStringArray(R.array.game_screen_levels);
        // step counts the guards already answered: 0 runs all four, 1 skips the dictionary check,
        // 2 also skips the level change, 3 also skips the assist warning, and above 3 the hint is
        // skipped too. Each answer calls back with the next step, so no prompt is asked twice.
        AssistAdvisor.DictChange dictChange = step > 0 ? AssistAdvisor.DictChange.NONE
                : advisor.checkDictChange(oldDict, languages[oldDict], dictId, languages[dictId]);
        if (dictChange != AssistAdvisor.DictChange.NONE) {
            // Confirming keeps the new dictionary and records its language; declining carries on
            // with oldDict, so the later checks and the game use the previous dictionary. When the
            // prompt is held back, the new choice goes on unchanged.
            submitGuard(this, "dict_change", () -> GuardDialogs.dictChangeDialog(this, dictChange, languages[oldDict], languages[dictId], () -> {
                advisor.confirmLanguage(languages[dictId]);
                guardNewGame(advisor, 1, dictId, levelId, playFirst);
            }, () -> guardNewGame(advisor, 1, oldDict, levelId, playFirst)), () -> guardNewGame(advisor, 1, dictId, levelId, playFirst));
            return;
        }
        AssistAdvisor.LevelChange levelChange = step > 1 ? AssistAdvisor.LevelChange.NONE
                : advisor.getLevelChange(oldLevel, levelId, languages[dictId]);
        if (levelChange != AssistAdvisor.LevelChange.NONE) {
            // Declining reverts to oldLevel, while confirming or a held-back prompt keeps levelId.
            // For example, old level 1, new level 3 and a decline give a game at level 1.
            submitGuard(this, "level_change", () -> GuardDialogs.levelChangeDialog(this, levelChange, levels[oldLevel], levels[levelId],
                    () -> guardNewGame(advisor, 2, dictId, levelId, playFirst),
                    () -> guardNewGame(advisor, 2, dictId, oldLevel, playFirst)), () -> guardNewGame(advisor, 2, dictId, levelId, playFirst));
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AssistAdvisor.WordRequest request = new AssistAdvisor.WordRequest();
        // Both preferences count as true when they have never been set.
        request.helpMyLuck = prefs.getBoolean(getString(R.string.key_help_my_luck), true);
        request.rareWords = prefs.getBoolean(getString(R.string.key_use_basic_dic), true);
        request.language = languages[dictId];
        AssistAdvisor.AssistWarning warning = step > 2 ? null : advisor.getAssistWarning(request);
        if (warning != null) {
            submitGuard(this, "launch_assist", () -> {
                // The display is recorded only when the prompt is actually presented, not when it
                // is held back.
                advisor.recordWarningDisplay(warning);
                GuardDialogs.warningDialog(this, warning, () -> {
                    advisor.recordWarningAction(warning, AssistAdvisor.WarningAction.ACCEPT);
                    // Accepting can only switch options on: each saved value is the OR of the
                    // current setting and the warning's, so helpMyLuck false with
                    // warning.helpMyLuck true saves true, and a true setting stays true.
                    prefs.edit().putBoolean(getString(R.string.key_help_my_luck), request.helpMyLuck || warning.helpMyLuck)
                            .putBoolean(getString(R.string.key_use_basic_dic), request.rareWords || warning.basicDico).apply();
                    guardNewGame(advisor, 3, dictId, levelId, playFirst);
                }, () -> {
                    advisor.recordWarningAction(warning, AssistAdvisor.WarningAction.DECLINE);
                    guardNewGame(advisor, 3, dictId, levelId, playFirst);
                }, () -> advisor.recordWarningAction(warning, AssistAdvisor.WarningAction.BACK));
            }, () -> guardNewGame(advisor, 3, dictId, levelId, playFirst));
            return;
        }
        // The number of games played, read from the saved raw stats, is passed to the hint check
        // and recorded with the hint display.
        StatsManager stats = new StatsManager(this, true);
        stats.restoreRawStatsFromPrefs();
        int gamesDone = stats._nbGamesPlayed;
        AssistAdvisor.LevelHint hint = step > 3 ? null : advisor.getLevelHint(levelId, languages[dictId], gamesDone);
        if (hint != null) {
            submitGuard(this, "level_hint", () -> {
                advisor.recordHintDisplay(hint, gamesDone);
                // Accepting starts at hint.toLevel, which startSoloGame also saves as level_id;
                // declining keeps levelId.
                GuardDialogs.levelHintDialog(this, hint, levels, () -> startSoloGame(dictId, hint.toLevel, playFirst), () -> {
                    advisor.recordHintDecline(hint, AssistAdvisor.WarningAction.DECLINE);
                    startSoloGame(dictId, levelId, playFirst);
                }, () -> advisor.recordHintDecline(hint, AssistAdvisor.WarningAction.BACK));
            }, () -> startSoloGame(dictId, levelId, playFirst));
            return;
        }
        // Reached when no guard applies from this step on.
        startSoloGame(dictId, levelId, playFirst);
    }

    /**
     * Shows a settings-guard prompt through PromptManager; when the manager holds it back (consent,
     * sign-in, an ad or a quiet period), heldBack runs at once instead.
     */
    static void submitGuard(Activity activity, String name, Runnable show, Runnable heldBack) {
        // A one-element array lets the anonymous prompt set a flag that this method reads after
        // submit returns.
        final boolean[] shown = {false};
        PromptManager.getInstance().submit(new PromptManager.Prompt(PromptManager.PromptPriority.SETTINGS_WARNING,
                activity.getLocalClassName(), null, false) {
            @Override
            public PromptManager.PromptState checkState() {
                // Once the activity is finishing, the prompt reports itself expired instead of
                // ready.
                return activity.isFinishing() ? PromptManager.PromptState.EXPIRED : PromptManager.PromptState.READY;
            }

            @Override
            public void present() {
                shown[0] = true;
                show.run();
            }

            @Override
            public String describe() {
                return "settings_guard " + name;
            }
        });
        // shown is true only if present ran during submit itself; in every other case heldBack
        // runs here, so the caller's chain continues without the prompt.
        if (!shown[0]) heldBack.run();
    }
}
