/*
 * Handles Play Games sign-in for the welcome screen and hands out games clients built on the
 * signed-in account. A single shared instance holds the account, the latest context given to
 * getInstance, and a flag set while the interactive sign-in screen is open. onWelcomeStart does
 * one of two things: a silent sign-in when the setting is on, falling back to startSignIn, or
 * otherwise queueing a login prompt through PromptManager. Answers from the sign-in screen come
 * back through onActivityResult, which stores the account, turns the setting on and runs
 * onSignedIn to unlock pending achievements and start syncing. Failures are counted in a private
 * preferences file, and reaching four turns the setting off.
 */
package app.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.quanerex.scrabble.classicwords.R;

import achievements.AchievementManager;
import app.support.CrashLogger;
import dialog.AskGoogleLoginDialog;
import dialog.DefaultDialog;
import game.PromptManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GoogleGamesManager {

    /**
     * Request codes for startActivityForResult. onActivityResult treats 10, 11 and 12 as sign-in
     * answers, and after a successful 11 it also opens the achievements list.
     */
    public final static int RC_INTERACTIVE_SIGN_IN = 10;
    public final static int RC_INTERACTIVE_SIGN_IN_SHOW_ACHIEVEMENTS_ON_SUCCESS = 11;
    public final static int RC_INTERACTIVE_SIGN_IN_RESOLUTION = 12;
    public final static int RC_ACHIEVEMENT_UI = 20;

    // The value of R.string.key_google_games_login, the key the settings screen and CrashLogger read.
    public final static String KEY_PREF_GPG_ENABLED = "key_google_games_login";
    /**
     * Kept in the private KEY_GOOGLE_GAMES_PREFS file, unlike the enabled flag, which lives in the
     * default settings.
     */
    public final static String KEY_PREF_GPG_NB_FAILURES = "key_nb_connection_failures";
    /**
     * Stored in the default settings and read with a default of true. Either button of the login
     * dialog clears it, after which onWelcomeStart no longer queues the prompt.
     */
    public final static String KEY_PREF_SHOULD_HOUSE_PROMPT_GPG = "key_advertise_google_login";
    public final static String KEY_GOOGLE_GAMES_PREFS = "google_games_preferences";

    private final static String TAG = "CW_GoogleGamesManager";

    /**
     * With 3 failures stored, the next one makes 4, which turns the setting off and resets the
     * count to 0.
     */
    private final static int MAX_NUMBER_OF_VISIBLE_GPG_FAILURES = 4;

    /**
     * Replaced on every getInstance call. The static entry points here pass the application
     * context.
     */
    private Context _context;
    // SINGLETON pattern
    private static GoogleGamesManager _instance;
    // Signed-in user
    public GoogleSignInAccount _account = null;
    // Set while the sign-in screen is open, so the welcome screen's onStart does not start another one.
    private boolean _signInRunning = false;
    // The helper of the running syncs: the tasks hold it weakly.
    private SyncHelper _syncHelper;

    /**
     * A single worker thread, so tasks submitted to it run one at a time in submission order.
     */
    public final ExecutorService _executorForSyncAsyncTasks =  Executors.newSingleThreadExecutor();

    private GoogleGamesManager() {}

    /**
     * Creates the instance on first use. Every call also swaps in the given context, which later
     * preference and client calls use.
     */
    public static GoogleGamesManager getInstance(@NonNull Context context) {
        if(_instance == null) {
            _instance = new GoogleGamesManager();
        }
        _instance._context = context;
        return _instance;
    }

    /**
     * silentSignIn checks the cached account against this scope array, so an account lacking any
     * scope listed here goes through a real silent sign-in. The extension turns off the connecting
     * popup.
     */
    private GoogleSignInOptions getGoogleSigninOptions() {
        return new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(Games.SCOPE_GAMES)
                .requestScopes(Games.SCOPE_GAMES_SNAPSHOTS)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .addExtension(Games.GamesOptions.builder().setShowConnectingPopup(false).build())
                .build();
    }

    /**
     * Returns the hi-res avatar of the player if available, its icon otherwise
     */
    public Uri fetchPlayerAvatarUri(Player playerIn) {
        Uri uriToReturn;
        if (playerIn.getHiResImageUri() != null) {
            uriToReturn = playerIn.getHiResImageUri();
        } else {
            uriToReturn = playerIn.getIconImageUri();
        }
        return uriToReturn;
    }

    /**
     * Expects user is already signed in
     */
    public void fetchPlayerInfo(Activity activity, OnCompleteListener<Player> callback) {
        try {
            // If building the client throws, the error is logged and the callback is never called.
            PlayersClient playersClient = Games.getPlayersClient(_context, _account);
            // The listener is scoped to the activity, so it is dropped once that activity stops.
            playersClient.getCurrentPlayer().addOnCompleteListener(activity, callback);
        } catch (Exception e) {
            CrashLogger.logMessage(Log.ERROR, TAG, "Exception when getting PlayersClient");
            e.printStackTrace();
        }
    }

    /**
     * Built on the stored account. showAchievements calls it only after isSignedIn is true.
     */
    public AchievementsClient getAchievementsClient(Activity activity) throws NullPointerException {
        return Games.getAchievementsClient(activity, _account);
    }

    /**
     * A new client on each call, with the same options as silent sign-in, so the sign-in intent
     * and signOut use the same configuration.
     */
    public GoogleSignInClient getGoogleSigninClient() {
        return GoogleSignIn.getClient(_context, getGoogleSigninOptions());
    }

    public SnapshotsClient getSnapshotsClient(Activity activity) throws NullPointerException {
        return Games.getSnapshotsClient(activity, _account);
    }

    /**
     * A signed-in account is there: achievements and saved games can be reached.
     */
    public boolean isSignedIn() {
        return _account != null;
    }

    /**
     *
     * @return true if the max number of GPG services failures has been achieved
     */
    public boolean incrementFailuresCounterAndReact() {
        SharedPreferences gpgPrefs = _context.getSharedPreferences(GoogleGamesManager.KEY_GOOGLE_GAMES_PREFS, Context.MODE_PRIVATE);
        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
        int nbFailures = gpgPrefs.getInt(GoogleGamesManager.KEY_PREF_GPG_NB_FAILURES, 0);
        nbFailures++;
        Log.i(TAG, "incrementFailuresCounterAndReact: " + nbFailures);
        // Example: a stored count of 3 becomes 4 here, so the setting is switched off; counts 1 to
        // 3 are only saved.
        if(nbFailures >= MAX_NUMBER_OF_VISIBLE_GPG_FAILURES) {
            settingsPrefs.edit().putBoolean(GoogleGamesManager.KEY_PREF_GPG_ENABLED, false).apply();
            // Counting restarts from zero once the setting is off.
            resetFailuresCounter();
            return true;
        } else {
            gpgPrefs.edit().putInt(GoogleGamesManager.KEY_PREF_GPG_NB_FAILURES, nbFailures).apply();
            return false;
        }
    }

    public boolean isGoogleApiAvailable() {
        // Only missing, invalid or disabled services count as unavailable. Other results, such as
        // an update being required, still return true.
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(_context)
                == ConnectionResult.SERVICE_MISSING ||
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(_context)
                        == ConnectionResult.SERVICE_INVALID ||
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(_context)
                        == ConnectionResult.SERVICE_DISABLED) {
            Log.d(TAG, "Google Play Services are NOT available");
            return false;
        }
        return true;
    }

    public boolean isGpgAvailableAndEnabled() {
        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
        // The setting defaults to false when it was never stored, so a new install counts as
        // disabled.
        return isGoogleApiAvailable() &&
                settingsPrefs.getBoolean(KEY_PREF_GPG_ENABLED, false);
    }

    public void resetFailuresCounter() {
        SharedPreferences gpgPrefs = _context.getSharedPreferences(GoogleGamesManager.KEY_GOOGLE_GAMES_PREFS, Context.MODE_PRIVATE);
        gpgPrefs.edit().putInt(GoogleGamesManager.KEY_PREF_GPG_NB_FAILURES, 0).apply();
    }

    public void setGpgPref(boolean shouldBeEnabled) {
        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
        Log.d(TAG, "set GPG: " + shouldBeEnabled);
        // Writes only when the stored value differs.
        if(settingsPrefs.getBoolean(KEY_PREF_GPG_ENABLED, false) != shouldBeEnabled) {
            settingsPrefs.edit().putBoolean(KEY_PREF_GPG_ENABLED, shouldBeEnabled).apply();
        }
    }

    public void setViewForPopups(View gamesView) {
        // Without an account the view is not passed on; only a log line is written.
        if(_account != null) {
            CrashLogger.logMessage(Log.DEBUG, TAG, "Set view for popups (async)");
            Games.getGamesClient(_context, _account).setViewForPopups(gamesView);
        } else {
            Log.d(TAG, "_account is null in setViewForPopups()");
        }
    }

    public void signOut() {
        // Turning the setting off first makes later onWelcomeStart calls skip silent sign-in. The
        // sync results are reset, and the signed-out flag stops the login prompt from being
        // queued.
        setGpgPref(false);
        getGoogleSigninClient().signOut();
        _account = null;
        SyncHelper._lastRealmSyncResult = SyncHelper._lastStatsSyncResult = SyncHelper.SyncResult.NOT_STARTED;
        SyncHelper._userHasSignedOutOfGpg = true;
    }

    public void silentSignIn(@Nullable final Activity activity, @NonNull final OnCompleteListener<GoogleSignInAccount> callback) {
        final GoogleSignInOptions signInOptions = getGoogleSigninOptions();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(_context);
        // If the cached account already holds every requested scope, the result is given at once
        // without a network call.
        if (GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray())) {
            Log.d(TAG, "GPG silent sign-in: already signed in (immediate result)");
            // Already signed in.
            _account = account;

            // Wraps the account in an already-completed task, so callers handle both branches
            // through one OnCompleteListener. In this branch the callback runs synchronously on
            // the calling thread.
            TaskCompletionSource<GoogleSignInAccount> accountSource = new TaskCompletionSource<>();
            accountSource.setResult(account);
            callback.onComplete(accountSource.getTask());
        } else {
            // Haven't been signed-in before. Try the silent sign-in first.
            GoogleSignInClient signInClient = GoogleSignIn.getClient(_context, signInOptions);
            Task<GoogleSignInAccount> task = signInClient.silentSignIn();
            // Stores the account on success. A failure leaves _account as it was, and the caller's
            // listener decides what to do next.
            task.addOnCompleteListener(completedTask -> {
                try {
                    if (completedTask.isSuccessful()) {
                        _account = completedTask.getResult();
                        Log.i(TAG, "GPG silent sign-in: SUCCESS (callback). account:" + _account.getGrantedScopes() + " - " + _account.isExpired() + " - " + _account.getDisplayName());
                    } else {
                        // Player will need to sign-in explicitly using via UI
                        Log.w(TAG, "GPG silent sign-in: FAILURE (callback). Exception: " + (completedTask.getException() != null ? completedTask.getException().toString() : "none"));
                    }
                } catch (Exception e) {
                    // Errors while reading the result are recorded rather than thrown.
                    CrashLogger.recordError(e);
                }
            });

            // With an activity, the caller's listener is scoped to it; with null it stays
            // registered without a lifecycle.
            if(activity != null) {
                task.addOnCompleteListener(activity, callback);
            } else {
                task.addOnCompleteListener(callback);
            }
        }
    }
    /**
     * Opens the sign-in screen; its answer comes to onActivityResult with the request code. Other
     * prompts wait meanwhile.
     */
    public void startSignIn(Activity activity, int requestCode) {
        // Cleared only in onActivityResult. Until then onWelcomeStart returns without doing
        // anything.
        _signInRunning = true;
        // Tells PromptManager that sign-in has started, so other prompts hold back until
        // onSignInResult.
        PromptManager.getInstance().startSignIn();
        activity.startActivityForResult(getGoogleSigninClient().getSignInIntent(), requestCode);
    }

    /**
     * After a sign-in: pending achievements are unlocked, their state is read back, and the stats
     * then the history are synced.
     */
    private void onSignedIn(Activity activity) {
        AchievementManager achievementManager = AchievementManager.getInstance(activity.getApplicationContext());
        achievementManager.unlockPendingAchievements(activity);
        achievementManager.syncFromGpg(activity);
        // A new SyncHelper on each sign-in replaces the one held before.
        _syncHelper = new SyncHelper(activity);
        _syncHelper.startSync();
    }

    /**
     * Welcome screen's onStart: with Play Games on, silent sign-in (the sign-in screen if it
     * fails), then sync; with it off, the sign-in prompt, unless the player signed out.
     */
    public static void onWelcomeStart(Activity activity) {
        GoogleGamesManager manager = getInstance(activity.getApplicationContext());
        // Stops a second sign-in while the answer of the open sign-in screen is still pending.
        if (manager._signInRunning) {
            return;
        }
        if (manager.isGpgAvailableAndEnabled()) {
            manager.silentSignIn(activity, task -> {
                if (task.isSuccessful()) {
                    manager.onSignedIn(activity);
                } else {
                    // Code 12 means a cancel on that screen counts as a failure in
                    // onActivityResult.
                    manager.startSignIn(activity, RC_INTERACTIVE_SIGN_IN_RESOLUTION);
                }
            });
        } else if (!SyncHelper._userHasSignedOutOfGpg && manager.isGoogleApiAvailable()
                && PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(KEY_PREF_SHOULD_HOUSE_PROMPT_GPG, true)) {
            // The prompt runs later, when its turn comes. By then the activity may be finishing,
            // in which case checkState marks it expired rather than showing the dialog.
            PromptManager.getInstance().submit(new PromptManager.Prompt(PromptManager.PromptPriority.ONBOARDING, TAG, KEY_PREF_SHOULD_HOUSE_PROMPT_GPG, false) {
                @Override
                public PromptManager.PromptState checkState() {
                    return activity.isFinishing() ? PromptManager.PromptState.EXPIRED : PromptManager.PromptState.READY;
                }

                @Override
                public void present() {
                    showAskGoogleLoginDialog(activity);
                }

                @Override
                public String describe() {
                    return "ask Google login";
                }
            });
        }
    }

    /**
     * Button 1 signs in, button 2 ("not now") stops the prompt for good.
     */
    private static void showAskGoogleLoginDialog(final Activity activity) {
        // Both buttons clear the prompt flag, so either answer stops the prompt. Only button 1
        // goes on to sign in, with code 10.
        AskGoogleLoginDialog content = new AskGoogleLoginDialog(activity).expandMessage()
                .addButton((dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(KEY_PREF_SHOULD_HOUSE_PROMPT_GPG, false).apply();
                    getInstance(activity.getApplicationContext()).startSignIn(activity, RC_INTERACTIVE_SIGN_IN);
                }, 1)
                .addButton((dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(KEY_PREF_SHOULD_HOUSE_PROMPT_GPG, false).apply();
                }, 2);
        new DefaultDialog.Builder(activity).setTitle(activity.getString(R.string.pref_title_google_games_login)).setCustomContent(content).build().show();
    }

    /**
     * The welcome screen's achievements button: the list of Play Games, after a sign-in if needed.
     */
    public static void showAchievements(Activity activity) {
        GoogleGamesManager manager = getInstance(activity.getApplicationContext());
        // Code 11 makes onActivityResult call this method again after success, when isSignedIn is
        // true.
        if (!manager.isSignedIn()) {
            manager.startSignIn(activity, RC_INTERACTIVE_SIGN_IN_SHOW_ACHIEVEMENTS_ON_SUCCESS);
            return;
        }
        // Only a success listener is added, so if fetching the intent fails, nothing is shown.
        manager.getAchievementsClient(activity).getAchievementsIntent()
                .addOnSuccessListener(activity, intent -> activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI));
    }

    /**
     * Answers of the sign-in screen (request codes 10, 11, 12). A failure counts towards turning
     * Play Games off.
     * @return true if the result was a sign-in's
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_INTERACTIVE_SIGN_IN && requestCode != RC_INTERACTIVE_SIGN_IN_SHOW_ACHIEVEMENTS_ON_SUCCESS
                && requestCode != RC_INTERACTIVE_SIGN_IN_RESOLUTION) {
            return false;
        }
        GoogleGamesManager manager = getInstance(activity.getApplicationContext());
        // Cleared for success and failure alike, so the next onWelcomeStart can proceed.
        manager._signInRunning = false;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // Requires both an OK result code and a successful task; either one failing takes the
        // failure branch.
        if (resultCode == Activity.RESULT_OK && task.isSuccessful()) {
            manager._account = task.getResult();
            manager.resetFailuresCounter();
            // Turning the setting on makes later welcome starts use silent sign-in.
            manager.setGpgPref(true);
            SyncHelper._userHasSignedOutOfGpg = false;
            PromptManager.getInstance().onSignInResult(true);
            manager.onSignedIn(activity);
            // onSignedIn starts the syncs before the achievements list opens.
            if (requestCode == RC_INTERACTIVE_SIGN_IN_SHOW_ACHIEVEMENTS_ON_SUCCESS) {
                showAchievements(activity);
            }
        } else {
            Log.w(TAG, "GPG interactive sign-in: FAILURE " + resultCode);
            PromptManager.getInstance().onSignInResult(false);
            // The return value is not used here. The counter, or the disabled setting, is already
            // saved by the call.
            manager.incrementFailuresCounterAndReact();
        }
        // True for any of the three sign-in codes, whether the sign-in succeeded or failed.
        return true;
    }
}
