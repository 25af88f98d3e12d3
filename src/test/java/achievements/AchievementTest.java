package achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.games.AchievementsStandInActivity;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayGamesStandIn;
import com.google.android.gms.games.achievement.Achievement;
import com.quanerex.scrabble.classicwords.MyPreferences;
import com.quanerex.scrabble.classicwords.MyPreferencesTest;
import com.quanerex.scrabble.classicwords.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.sync.GoogleGamesManager;
import app.sync.SyncHelper;

@RunWith(RobolectricTestRunner.class)
public class AchievementTest {

    private Activity activity;
    private AchievementManager achievements;

    @Before
    public void setUp() throws Exception {
        PlayGamesStandIn.reset();
        SyncHelper._userHasSignedOutOfGpg = false;
        // The singleton is cleared by reflection so that getInstance below builds a fresh manager
        // for this test instead of reusing one from an earlier test.
        Field instance = AchievementManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the account makes each test start signed out.
        GoogleGamesManager.getInstance(activity)._account = null;
        achievements = AchievementManager.getInstance(activity.getApplicationContext());
    }

    /** The sign-in screen opened by the manager, answered as the stand-in's SignInHubActivity answers. */
    static void signIn(Activity activity, int requestCode) throws Exception {
        // A negative requestCode means the code under test has already started the sign-in screen,
        // as showAchievements does in the third test; only the started intent is answered.
        if (requestCode >= 0) {
            GoogleGamesManager.getInstance(activity).startSignIn(activity, requestCode);
        }
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, request.intent).create().get();
        GoogleGamesManager.onActivityResult(activity, request.requestCode, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        // get() blocks until the empty task has run on the sync executor, and idling the main
        // looper afterwards runs whatever was posted back to it.
        GoogleGamesManager.getInstance(activity)._executorForSyncAsyncTasks.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the stand-in's server holds as unlocked, read with a fresh sign-in of the same player. */
    private Set<String> unlockedOnServer() {
        Set<String> unlocked = new HashSet<>();
        // load(false) asks for the achievements without forcing a reload.
        for (Achievement a : Games.getAchievementsClient(activity, PlayGamesStandIn.signIn(Collections.singleton(Games.SCOPE_GAMES)))
                .load(false).getResult().get()) {
            if (a.getState() == Achievement.STATE_UNLOCKED) {
                unlocked.add(a.getAchievementId());
            }
        }
        return unlocked;
    }

    @Test
    public void unlocksDuringPlayAndPendingOnesAfterSignIn() throws Exception {
        // signed out: a 75-point move is kept for later
        achievements.checkMoveScore(activity, 75);
        // The 75-point unlock held while signed out is expected to be sent by this sign-in.
        signIn(activity, GoogleGamesManager.RC_INTERACTIVE_SIGN_IN);
        // signed in: a 7-letter word is unlocked at once
        achievements.checkWordLength(activity, 7);

        Set<String> unlocked = unlockedOnServer();
        // A single 75-point move is expected to unlock both the nice and the beautiful move
        // achievements, but not the wonderful one.
        assertTrue(unlocked.contains(activity.getString(R.string.achievement_score_nice_move)));
        assertTrue(unlocked.contains(activity.getString(R.string.achievement_score_beautiful_move)));
        assertFalse(unlocked.contains(activity.getString(R.string.achievement_score_wonderful_move)));
        assertTrue(unlocked.contains(activity.getString(R.string.achievement_word_builder)));
        // A successful sign-in also stores the login preference as true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.key_google_games_login), false));
    }

    @Test
    public void settingsBoxOffSignsOutAndStopsUnlocks() throws Exception {
        signIn(activity, GoogleGamesManager.RC_INTERACTIVE_SIGN_IN);
        MyPreferences settings = Robolectric.buildActivity(MyPreferences.class).setup().visible().get();
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(activity.getString(R.string.key_google_games_login));
        assertTrue(box.isChecked());
        // Unchecking the box is expected to sign out, so the two checks after it run while signed
        // out.
        MyPreferencesTest.click(settings, box);
        achievements.checkGameScore(activity, 250);
        achievements.unlockLevelAchievements(activity, AchievementManager.Level.HARD);

        assertFalse(GoogleGamesManager.getInstance(activity).isSignedIn());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.key_google_games_login), true));
        // Neither the 250-point game score nor the HARD level unlock reaches the server.
        assertEquals(Collections.emptySet(), unlockedOnServer());
    }

    @Test
    public void achievementsButtonSignsInThenListsUnlocked() throws Exception {
        // Unlocked while signed out, so the NORMAL level achievement must be sent by the sign-in
        // that showAchievements starts.
        achievements.unlockLevelAchievements(activity, AchievementManager.Level.NORMAL);
        GoogleGamesManager.showAchievements(activity);
        signIn(activity, -1);

        ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
        // After sign-in, the achievements list is started with RC_ACHIEVEMENT_UI.
        assertEquals(GoogleGamesManager.RC_ACHIEVEMENT_UI, list.requestCode);
        AchievementsStandInActivity screen = Robolectric.buildActivity(AchievementsStandInActivity.class, list.intent).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        TextView text = (TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains(activity.getString(R.string.achievement_level_amateur) + ": unlocked"));
    }
}
