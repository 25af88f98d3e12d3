/*
 * Drives the settings screen under Robolectric and checks that a visit opened from a game yields
 * exactly one upload, and only once the screen pauses. The test points EventLogger's static hooks
 * at a local list, a map and a fixed user id before it builds the activity. tearDown clears those
 * hooks so later tests do not write into a stale list. The click helper, also used by
 * SettingsAndPromptsTest, taps a preference through its list row so that the screen's own click
 * handling runs.
 */
package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The settings screen: a changed setting is stored, and each visit is recorded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class MyPreferencesTest {

    @After
    public void tearDown() {
        // The hooks are static and outlive the test instance, so nulling them stops this test's
        // list from collecting another test's events.
        EventLogger.pendingUploads = null;
        EventLogger.configOverrides = null;
        EventLogger.userIdOverride = null;
    }

    /** Taps the preference's row of the settings list, as a finger would. */
    public static void click(MyPreferences screen, Preference preference) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        // Rows are compared by reference, so only the exact object returned by findPreference
        // matches, and the first matching row is clicked.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        // Reached only when no adapter row holds the preference, so a preference missing from the
        // list fails with its key instead of passing unclicked.
        throw new AssertionError("not on screen: " + preference.getKey());
    }

    @Test
    public void visitFromTheGameRecordsItsSourceAndTheChangedSetting() throws Exception {
        List<String> uploads = new ArrayList<>();
        EventLogger.pendingUploads = uploads;
        EventLogger.configOverrides = new HashMap();
        EventLogger.userIdOverride = "user-1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPreferences.class)
                .putExtra(MyPreferences.EXTRA_SOURCE, "game").putExtra(MyPreferences.EXTRA_GAME_ID, "g42");
        // setup() runs create, start and resume, and visible() attaches the window, so the list
        // rows exist and can be clicked.
        ActivityController<MyPreferences> controller = Robolectric.buildActivity(MyPreferences.class, intent).setup().visible();
        MyPreferences screen = controller.get();
        System.out.println("Settings screen: " + AppRun.screen(screen, "settings"));

        CheckBoxPreference teacher = (CheckBoxPreference) screen.findPreference(screen.getString(R.string.key_teacher));
        assertFalse(teacher.isChecked());
        click(screen, teacher);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean(screen.getString(R.string.key_teacher), false));
        // The score display opens the score dialog, without the in-game subtext.
        click(screen, screen.findPreference(screen.getString(R.string.key_score_notif_type)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_score_type_subtext).getVisibility());
        // Changing settings sends nothing while the screen is still open.
        assertEquals(0, uploads.size());

        screen.finish();
        // finish() followed by pause() plays out leaving the screen, and the visit upload appears
        // only after the pause.
        controller.pause();
        assertEquals(1, uploads.size());
        JsonObject visit = JsonParser.parseString(uploads.get(0)).getAsJsonObject();
        assertEquals("settings_visit", visit.get("event").getAsString());
        assertEquals("g42", visit.get("gid").getAsString());
        assertEquals("game", visit.get("opened_from").getAsString());
        // The change is written as key=old>new with booleans as 0 and 1, so unticking-to-ticking
        // key_teacher reads "key_teacher=0>1".
        assertEquals("key_teacher=0>1", visit.get("changes").getAsString());
    }
}
