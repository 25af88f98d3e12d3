package com.quanerex.scrabble.classicwords;

import android.os.Bundle;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import java.util.Map;

import app.sync.GoogleGamesManager;
import dialog.ScoreDialog;
import game.AssistAdvisor;
import game.GuardDialogs;
import game.GuardFactory;

/**
 * The settings screen. The opener names itself in EXTRA_SOURCE (and its game in EXTRA_GAME_ID);
 * each visit is logged with its length and the values before and after.
 */
public class MyPreferences extends PreferenceActivity {

    public static final String EXTRA_SOURCE = "opened_from";
    public static final String EXTRA_GAME_ID = "game_id";

    private Map valuesBefore;
    private long openedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Read once the screen is built, which stores the defaults of keys never set.
        valuesBefore = EventLogger.collectPreferenceValues(this);
        openedAt = SystemClock.elapsedRealtime();
        // The score display is an int that the score dialog stores itself.
        findPreference(getString(R.string.key_score_notif_type)).setOnPreferenceClickListener(preference -> {
            ScoreDialog.show(this);
            return true;
        });
        guardAssist(R.string.key_help_my_luck, AssistAdvisor.AssistType.HELP_MY_LUCK);
        guardAssist(R.string.key_use_basic_dic, AssistAdvisor.AssistType.PREVENT_RARE_WORDS);
        // Turning Play Games off signs the account out, which also clears the pref.
        findPreference(getString(R.string.key_google_games_login)).setOnPreferenceChangeListener((preference, newValue) -> {
            if (!(Boolean) newValue) GoogleGamesManager.getInstance(this).signOut();
            return true;
        });
    }

    // Turning an assist off waits for the guard's YES, until the user has confirmed it once.
    private void guardAssist(int keyResId, AssistAdvisor.AssistType assist) {
        CheckBoxPreference box = (CheckBoxPreference) findPreference(getString(keyResId));
        box.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((Boolean) newValue || !GuardFactory.isRemoteGuardEnabled()) return true;
            AssistAdvisor advisor = GuardFactory.createAdvisorWithoutGames(this);
            if (advisor.isAssistConfirmed(assist)) return true;
            GuardDialogs.assistOffDialog(this, assist, () -> {
                advisor.confirmAssist(assist);
                box.setChecked(false);
            }, null);
            return false;
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            String source = getIntent().getStringExtra(EXTRA_SOURCE);
            EventLogger.logSettingsVisit(this, source != null ? source : "other",
                    getIntent().getStringExtra(EXTRA_GAME_ID),
                    (SystemClock.elapsedRealtime() - openedAt) / 1000,
                    valuesBefore, EventLogger.collectPreferenceValues(this));
        }
    }
}
