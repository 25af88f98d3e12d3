package com.quanerex.scrabble.classicwords;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

/**
 * The home screen: starts and resumes games and opens the other screens.
 */
public class WelcomeActivity extends MyBaseActivity implements View.OnClickListener {

    /** In-app defaults of the remote config values. */
    public static final Map<String, Object> remoteConfigDefaults = new HashMap<>();
    static {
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
    private PnpManager pnpManager;

    /** True unless the app was installed from the Amazon store. */
    public static boolean isGoogleMarket(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null || !installer.startsWith("com.amazon");
        } catch (Exception e) {
            return true;
        }
    }

    /** The dictionary that matches the device's language, English otherwise. */
    public static int getDefaultDictionaryId() {
        Locale locale = Locale.getDefault();
        if ("US".equals(locale.getCountry()) && "en".equals(locale.getLanguage())) {
            return 1;
        }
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
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(remoteConfigDefaults);
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
        GdprConsentManager.askForConsentIfNeeded(this);
        for (int id : WelcomeIconLayout.buttonIds) {
            findViewById(id).setOnClickListener(this);
        }
        iconLayout = new WelcomeIconLayout(this);
        pnpManager = new PnpManager(this);
        final View root = findViewById(R.id.welcome_root);
        root.post(() -> iconLayout.relayout(WelcomeActivity.this));
        AdsUtilities.showBanner(this, findViewById(R.id.ad_banner_container), "welcome");
        ActivityHelper.onWelcomeShown(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleGamesManager.onWelcomeStart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleGamesManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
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
            startActivity(new Intent(this, GameActivity.class).putExtra("isSoloMode", true).putExtra("resume_game", true));
        } else if (view.getId() == R.id.btn_discard_game) {
            getSharedPreferences("GAME_STATE", MODE_PRIVATE).edit().remove("board").apply();
            showSavedSoloGame();
        } else if (view.getId() == R.id.btn_pnp) {
            pnpManager.startNewGame();
        } else if (view.getId() == R.id.pnp_resume_game) {
            pnpManager.resumeGame();
        } else if (view.getId() == R.id.pnp_discard_game) {
            pnpManager.showNewGameSetup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showSavedSoloGame();
        pnpManager.loadSavedState();
    }

    /** Resume and discard show only while a solo game is saved (GameActivity.saveSoloGame). */
    private void showSavedSoloGame() {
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
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);
        final Spinner dictionary = new Spinner(this);
        dictionary.setAdapter(new DictionarySpinnerAdapter(this));
        dictionary.setSelection(state.getInt("dict_id", getDefaultDictionaryId()));
        final Spinner level = new Spinner(this);
        level.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.game_screen_levels)));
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
        new AlertDialog.Builder(this)
                .setTitle(R.string.game_screen_new_game_title)
                .setView(content)
                .setPositiveButton(R.string.game_screen_new_game_start, (dialog, which) -> {
                    state.edit().putInt("dict_id", dictionary.getSelectedItemPosition())
                            .putInt("level_id", level.getSelectedItemPosition()).apply();
                    Intent intent = new Intent(this, GameActivity.class);
                    intent.putExtra("isSoloMode", true);
                    intent.putExtra("dict_id", dictionary.getSelectedItemPosition());
                    intent.putExtra("level_id", level.getSelectedItemPosition());
                    intent.putExtra("intent_key_player_play_first", playFirst.isChecked());
                    startActivity(intent);
                })
                .show();
    }
}
