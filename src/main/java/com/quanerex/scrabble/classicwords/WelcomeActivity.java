package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quanerex.scrabble.util.MyBaseActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.support.CrashLogger;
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
    }

    private WelcomeIconLayout iconLayout;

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
        for (int id : WelcomeIconLayout.buttonIds) {
            findViewById(id).setOnClickListener(this);
        }
        iconLayout = new WelcomeIconLayout(this);
        final View root = findViewById(R.id.welcome_root);
        root.post(() -> iconLayout.relayout(WelcomeActivity.this));
        ActivityHelper.onWelcomeShown(this);
    }

    @Override
    public void onClick(View view) {
    }
}
