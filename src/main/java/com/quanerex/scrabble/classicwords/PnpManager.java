/*
 * Sets up and resumes two-player games. It keeps the player names, the dictionary id, the scores
 * and an "ongoing" flag in the "GAME_STATE_2P" preferences. loadSavedState reads that file and
 * shows either the setup form or the resume panel. startNewGame or resumeGame then launches
 * GameActivity with the names and dictionary id as extras. The spinner listener keeps
 * selectedDictionary in step with the user's choice. Scores and the ongoing flag are written
 * elsewhere and only read here, apart from the flag being cleared on setup.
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

import com.safedk.android.utils.Logger;

import app.support.CrashLogger;

/** Two-player (Pass and Play) game setup and resume management */
public class PnpManager {

	private final WelcomeActivity activity;

	private EditText player1Input, player2Input;
	private Spinner dictionarySpinner;
	private SharedPreferences prefs;
	/**
	 * Index into the DictionarySpinnerAdapter arrays. It is 0 until loadSavedState or the spinner
	 * listener sets it, so showSavedGameInfo shows the right flag only after one of them has run.
	 */
	private int selectedDictionary;

	public PnpManager(WelcomeActivity activity) {
		this.activity = activity;
		
		this.prefs = activity.getSharedPreferences("GAME_STATE_2P", Context.MODE_PRIVATE);
		
		dictionarySpinner = (Spinner) activity
				.findViewById(R.id.pnp_dictionary_spinner);
		dictionarySpinner
				.setAdapter(new DictionarySpinnerAdapter(activity));
		dictionarySpinner
				.setOnItemSelectedListener(new DictionarySelectionListener());
		
		player1Input = (EditText) activity
				.findViewById(R.id.pnp_player1_name_input);
		player2Input = (EditText) activity
				.findViewById(R.id.pnp_player2_name_input);
	}

	/** Displays the saved game information on the UI */
	public void showSavedGameInfo() {
		((ImageView) activity.findViewById(R.id.pnp_dictionary_icon))
				.setImageResource(DictionarySpinnerAdapter.dictionaryFlags[selectedDictionary]);
		((TextView) activity.findViewById(R.id.pnp_player1_name))
				.setText(prefs.getString("p1Name", activity.getString(R.string.pnp_default_p1_name)) + ":");
		((TextView) activity.findViewById(R.id.pnp_player2_name))
				.setText(prefs.getString("p2Name", activity.getString(R.string.pnp_default_p2_name)) + ":");
		((TextView) activity.findViewById(R.id.pnp_player1_score))
				.setText(String.valueOf(prefs.getInt("playerScore", 0)));
		((TextView) activity.findViewById(R.id.pnp_player2_score))
				.setText(String.valueOf(prefs.getInt("droidScore", 0)));
	}

	/** Load existing saved game and informs user */
	public void loadSavedState() {

		// Reopens the preferences, so values written since construction are read.
		prefs = activity.getSharedPreferences("GAME_STATE_2P", Context.MODE_PRIVATE);
		int savedDicNumber = prefs.getInt("dico_id", WelcomeActivity.getDefaultDictionaryId());

		// A stored id outside the dictionary arrays, such as -1 or a value at or beyond the count
		// of 8 entries, falls back to the default dictionary rather than risking an index error.
		if (savedDicNumber < 0
				|| savedDicNumber >= DictionarySpinnerAdapter.dictionaryNames.length) {
			this.selectedDictionary = WelcomeActivity.getDefaultDictionaryId();
		} else
			this.selectedDictionary = savedDicNumber;

		// Selecting an entry can fire DictionarySelectionListener, which sets selectedDictionary
		// again to the same position.
		dictionarySpinner.setSelection(selectedDictionary);

		player1Input.setText(prefs.getString("p1Name", ""));
		player2Input.setText(prefs.getString("p2Name", ""));

		// The flag is true only while a saved game is unfinished; with no saved value the setup
		// form is shown.
		if (prefs.getBoolean("isGameOngoing", false)) {
			showResumePrompt();
		} else {
			showNewGameSetup();
		}
	}

	/** Resumes a previous PnP game */
	public void resumeGame() {
		// The names come from preferences and not from the input fields, which are hidden in
		// resume mode. The default names fill in when none were stored.
		Intent intentResume = new Intent(activity, GameActivity.class);
		intentResume.putExtra("isSoloMode", false); // Explicitly set mode for loading
		CrashLogger.logMessage(Log.DEBUG, "PnPManager", "GameActivity will be launched (resume PnP game)");
		intentResume.putExtra("dict_id", selectedDictionary);
		intentResume.putExtra(
                "p1Name",
                prefs.getString(
                        "p1Name",
                        activity.getString(R.string.pnp_default_p1_name)));
		intentResume.putExtra(
                "p2Name",
                prefs.getString(
                        "p2Name",
                        activity.getString(R.string.pnp_default_p2_name)));

		startActivityLogged(activity, intentResume);
	}

	/** Sets User Interface for a new game setup */
	public void showNewGameSetup() {
		// Entering setup clears the ongoing flag, so the saved game is not offered again even if
		// no new game is started.
		prefs.edit().putBoolean("isGameOngoing", false).apply();

		activity.findViewById(R.id.pnp_dic_label).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.pnp_dictionary_spinner).setVisibility(
                View.VISIBLE);
		activity.findViewById(R.id.pnp_player1_name_input).setVisibility(
                View.VISIBLE);
		activity.findViewById(R.id.pnp_player_name_label).setVisibility(
                View.VISIBLE);
		activity.findViewById(R.id.pnp_player2_name_input).setVisibility(
                View.VISIBLE);
		activity.findViewById(R.id.pnp_wrapper).setVisibility(View.VISIBLE);

		activity.findViewById(R.id.pnp_information_wrapper).setVisibility(
                View.GONE);
		activity.findViewById(R.id.pnp_resume_game_wrapper).setVisibility(
                View.GONE);
		activity.findViewById(R.id.pnp_discard_game_wrapper).setVisibility(
                View.GONE);
	}

	/** Sets User Interface in resume game mode */
	public void showResumePrompt() {
		// The mirror of showNewGameSetup: each view it shows is hidden here, and the reverse.
		activity.findViewById(R.id.pnp_dic_label).setVisibility(View.GONE);
		activity.findViewById(R.id.pnp_dictionary_spinner).setVisibility(
                View.GONE);
		activity.findViewById(R.id.pnp_player1_name_input).setVisibility(
                View.GONE);
		activity.findViewById(R.id.pnp_player_name_label).setVisibility(
                View.GONE);
		activity.findViewById(R.id.pnp_player2_name_input).setVisibility(
                View.GONE);
		activity.findViewById(R.id.pnp_wrapper).setVisibility(View.GONE);

		activity.findViewById(R.id.pnp_information_wrapper).setVisibility(
                View.VISIBLE);
		activity.findViewById(R.id.pnp_resume_game_wrapper).setVisibility(
                View.VISIBLE);
		activity.findViewById(R.id.pnp_discard_game_wrapper).setVisibility(
                View.VISIBLE);

		// Fills the now-visible panel from preferences and selectedDictionary.
		showSavedGameInfo();
	}

	/** Start a new two-player game */
	public void startNewGame() {
		// Saving the names and dictionary before launch lets a later resumeGame or
		// showSavedGameInfo read them back.
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("isGameOngoing", false);
		String p1Name = player1Input.getText().toString().trim();
		String p2Name = player2Input.getText().toString().trim();
		// Blank or whitespace-only names are replaced with the default names, so the game and the
		// saved state never get an empty name.
		if (p1Name.isEmpty()) p1Name = activity.getString(R.string.pnp_default_p1_name);
		if (p2Name.isEmpty()) p2Name = activity.getString(R.string.pnp_default_p2_name);
		
		ed.putString("p1Name", p1Name);
		ed.putString("p2Name", p2Name);
		ed.putInt("dico_id", selectedDictionary);
		ed.apply();

		Intent intent = new Intent(activity, GameActivity.class);
		intent.putExtra("isSoloMode", false); // Explicitly set mode
		CrashLogger.logMessage(Log.DEBUG, "PnPManager", "GameActivity will be launched (new PnP game)");
		intent.putExtra("p1Name", p1Name);
		intent.putExtra("p2Name", p2Name);
		intent.putExtra("dict_id", selectedDictionary);

		startActivityLogged(activity, intent);
	}

	/** Starts an activity through the SafeDK logging wrapper */
	public static void startActivityLogged(Context context, Intent intent) {
		// Writes a debug log line on every call, and then quietly does nothing if the intent is
		// null.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}

	/**
	 * An inner class so it can write the enclosing manager's selectedDictionary.
	 */
	public class DictionarySelectionListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView parent, View view, int position,
				long id) {
			// The spinner position is used directly as the dictionary id, which relies on the
			// adapter's getItemId returning the position.
			selectedDictionary = position;
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
		}
	}

}
