/*
 * Drives the pass-and-play panel of the welcome screen, with both players' names, the dictionary
 * spinner, and start or resume actions. State lives in the "GAME_STATE_2P" preferences. onStart
 * reloads them and shows either the new-game form or the resume card depending on the
 * "isGameOngoing" flag. startNewGame stores the entered names and dictionary and launches
 * GameActivity; resumeGame launches it with the saved names. The selected dictionary is held in
 * _dictId, which both onStart and the spinner listener write.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanerex.scrabble.util.CrashlyticsUtils;
import com.safedk.android.utils.Logger;

public class PassAndPlayManager {

    public static final String P2_SCORE_KEY = "droidScore";
    public static final String P1_SCORE_KEY = "playerScore";
    public static final String P2_NAME_KEY = "p2Name";
    public static final String P1_NAME_KEY = "p1Name";
    /**
     * Name of the preferences file holding the names, scores, dictionary id and ongoing flag used
     * below.
     */
    public static final String KEY_PNP_GAME_PREFS = "GAME_STATE_2P";
    public static final String PNP_DICT_ID_KEY = "dico_id";
    public static final String SOLO_MODE_KEY = "isSoloMode";

    private final WelcomeActivity _main;
    private SharedPreferences _gameStatePrefs;

    private Spinner _dictSpinner;
    private EditText _p1Name;
    private EditText _p2Name;

    /**
     * Index into the spinner's dictionaries and into DICT_FLAG_ICONS.
     */
    private int _dictId;

    private static final String TAG = "PnPManager";

    /**
     * Looks up views on the activity, so its layout must already be set or findViewById returns
     * null.
     */
    public PassAndPlayManager(WelcomeActivity welcomeActivity) {
        _main = welcomeActivity;
        _gameStatePrefs = welcomeActivity.getSharedPreferences(KEY_PNP_GAME_PREFS, Context.MODE_PRIVATE);
        // set spinner selection listener
        this._dictSpinner = welcomeActivity.findViewById(R.id.pnp_dictionary_spinner);
        _dictSpinner.setAdapter(new CustomSpinnerAdapterWithIcons(welcomeActivity));
        _dictSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener_ForDico());
        // initialize and set EditText
        _p1Name = welcomeActivity.findViewById(R.id.pnp_player1_name_input);
        _p2Name = welcomeActivity.findViewById(R.id.pnp_player2_name_input);
    }

    public void fulfillPNPOngoingGameInformation() {
        final ImageView dictionaryIcon = _main.findViewById(R.id.pnp_dictionary_icon);
        // Uses _dictId as an array index, so onStart has to have set it first.
        dictionaryIcon.setImageResource(CustomSpinnerAdapterWithIcons.DICT_FLAG_ICONS[_dictId]);
        final TextView p1_name = _main.findViewById(R.id.pnp_player1_name);
        // A name missing from preferences falls back to the localized default, and a colon is
        // appended for the score line.
        p1_name.setText(_gameStatePrefs.getString(P1_NAME_KEY, _main.getString(R.string.pnp_default_p1_name)) + ":");
        final TextView p2_name = _main.findViewById(R.id.pnp_player2_name);
        p2_name.setText(_gameStatePrefs.getString(P2_NAME_KEY, _main.getString(R.string.pnp_default_p2_name)) + ":");
        final TextView p1_score = _main.findViewById(R.id.pnp_player1_score);
        // A missing score shows as 0.
        p1_score.setText(String.valueOf(_gameStatePrefs.getInt(P1_SCORE_KEY, 0)));
        final TextView p2_score = _main.findViewById(R.id.pnp_player2_score);
        p2_score.setText(String.valueOf(_gameStatePrefs.getInt(P2_SCORE_KEY, 0)));
    }

    public void onStart() {
        _gameStatePrefs = _main.getSharedPreferences(KEY_PNP_GAME_PREFS,Context.MODE_PRIVATE);
        // Stored ids outside the known dictionary list fall back to the locale default. With 5
        // dictionaries, a stored 7 is replaced.
        if (_gameStatePrefs.getInt(PNP_DICT_ID_KEY, WelcomeActivity.getDefaultDictIdBasedOnLocale()) < CustomSpinnerAdapterWithIcons.DICT_NAMES.length) {
            _dictId = _gameStatePrefs.getInt(PNP_DICT_ID_KEY, WelcomeActivity.getDefaultDictIdBasedOnLocale());
        } else {
            _dictId = WelcomeActivity.getDefaultDictIdBasedOnLocale();
        }
        // Display_mode depending on value in Game SharedPref.
        _dictSpinner.setSelection(_dictId);
        // Restore EditText values
        _p1Name.setText(_gameStatePrefs.getString(P1_NAME_KEY, ""));
        // The input fields default to empty, unlike the displayed names. Blank inputs are replaced
        // by default names only in startNewGame.
        _p2Name.setText(_gameStatePrefs.getString(P2_NAME_KEY, ""));

        // display new game or option to resume game
        if (_gameStatePrefs.getBoolean("isGameOngoing", false)) {
            // The resume card also fills in the saved names, scores and flag.
            showResumeGameCard();
        } else {
            showNewGameCard();
        }
    }

    /**
     * Sends the dictionary from _dictId and names from preferences, with the same extra keys
     * startNewGame uses, so GameActivity reads both paths the same way.
     */
    public void resumeGame() {
        Intent intent = new Intent(_main, GameActivity.class);
        intent.putExtra(SOLO_MODE_KEY, false);
        CrashlyticsUtils.log(Log.DEBUG, TAG, "GameActivity will be launched (resume PnP game)");
        intent.putExtra("dict_id", _dictId);
        intent.putExtra(P1_NAME_KEY, _gameStatePrefs.getString(P1_NAME_KEY, _main.getString(R.string.pnp_default_p1_name)));
        intent.putExtra(P2_NAME_KEY, _gameStatePrefs.getString(P2_NAME_KEY, _main.getString(R.string.pnp_default_p2_name)));
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(_main, intent);
    }

    public void showNewGameCard() {
        // Showing this card clears the ongoing flag, so the next onStart will not offer resume.
        _gameStatePrefs.edit().putBoolean("isGameOngoing", false).apply();
        _main.findViewById(R.id.pnp_dic_label).setVisibility(View.VISIBLE);
        _main.findViewById(R.id.pnp_dictionary_spinner).setVisibility(View.VISIBLE);
        _main.findViewById(R.id.pnp_player1_name_input).setVisibility(View.VISIBLE);
        _main.findViewById(R.id.pnp_player_name_label).setVisibility(View.VISIBLE);
        _main.findViewById(R.id.pnp_player2_name_input).setVisibility(View.VISIBLE);
        _main.findViewById(R.id.pnp_wrapper).setVisibility(View.VISIBLE);
        _main.findViewById(R.id.pnp_information_wrapper).setVisibility(View.GONE);
        _main.findViewById(R.id.pnp_resume_game_wrapper).setVisibility(View.GONE);
        _main.findViewById(R.id.pnp_discard_game_wrapper).setVisibility(View.GONE);
    }

    /**
     * Hides every new-game input and shows the summary, resume and discard sections.
     */
    public void showResumeGameCard() {
        _main.findViewById(R.id.pnp_dic_label).setVisibility(View.GONE);
        _main.findViewById(R.id.pnp_dictionary_spinner).setVisibility(View.GONE);
        _main.findViewById(R.id.pnp_player1_name_input).setVisibility(View.GONE);
        _main.findViewById(R.id.pnp_player_name_label).setVisibility(View.GONE);
        _main.findViewById(R.id.pnp_player2_name_input).setVisibility(View.GONE);
        _main.findViewById(R.id.pnp_wrapper).setVisibility(View.GONE);

        _main.findViewById(R.id.pnp_information_wrapper).setVisibility(View.VISIBLE);
        _main.findViewById(R.id.pnp_resume_game_wrapper).setVisibility(View.VISIBLE);
        _main.findViewById(R.id.pnp_discard_game_wrapper).setVisibility(View.VISIBLE);
        fulfillPNPOngoingGameInformation();
    }

    public void startNewGame() {
        SharedPreferences.Editor PNP_gameStatePrefsEditor = _gameStatePrefs.edit();
        PNP_gameStatePrefsEditor.putBoolean("isGameOngoing", false);
        // Names are trimmed, and an empty or all-whitespace entry becomes the localized default
        // name.
        final String p1Name = _p1Name.getText().toString().trim().length() < 1 ? _main.getString(R.string.pnp_default_p1_name) : _p1Name.getText().toString().trim();
        final String p2Name = _p2Name.getText().toString().trim().length() < 1 ? _main.getString(R.string.pnp_default_p2_name) : _p2Name.getText().toString().trim();
        PNP_gameStatePrefsEditor.putString(P1_NAME_KEY, p1Name);
        PNP_gameStatePrefsEditor.putString(P2_NAME_KEY, p2Name);
        // Saving the dictionary id lets resumeGame and the next onStart reuse it.
        PNP_gameStatePrefsEditor.putInt(PNP_DICT_ID_KEY, _dictId);
        // apply() writes asynchronously, but the in-memory preferences already hold the values
        // when GameActivity starts.
        PNP_gameStatePrefsEditor.apply();

        Intent intent = new Intent(_main, GameActivity.class);
        intent.putExtra(SOLO_MODE_KEY, false);
        CrashlyticsUtils.log(Log.DEBUG, TAG, "GameActivity will be launched (new PnP game)");
        intent.putExtra(P1_NAME_KEY, p1Name);
        intent.putExtra(P2_NAME_KEY, p2Name);
        intent.putExtra("dict_id", _dictId);
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(_main, intent);
    }

    /**
     * Logs the call through the SafeDK Logger, then starts the activity. A null intent returns
     * without starting anything.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Inner (non-static) class so it can write the outer manager's _dictId, with the spinner
     * position used directly as the dictionary id.
     */
    public class MyOnItemSelectedListener_ForDico implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            _dictId = pos;
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
}
