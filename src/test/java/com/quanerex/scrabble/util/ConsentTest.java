/*
 * Robolectric tests of GdprConsentManager that read back the default shared preferences after each
 * choice: the app's own saved flag, the IABConsent_ keys, and the stored consent string decoded
 * with the IAB library. setUp builds a bare activity and moves the JVM's default time zone into
 * the region, and tearDown puts back the zone captured when the instance was made. The click
 * helper idles the main looper, saves a PNG of the latest dialog, clicks the view with the given
 * tag and idles again, so callers see the state after the click was handled.
 */
package com.quanerex.scrabble.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.iab.gdpr.consent.VendorConsent;
import com.iab.gdpr.consent.VendorConsentDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;

/** The consent dialogs and the IAB keys that each choice stores. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class ConsentTest {

    /**
     * Captured before setUp changes the default; TimeZone.setDefault is JVM-wide, so without the
     * restore later tests would run in Paris time.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // No SIM or network country: the time zone decides.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    private Dialog click(String tag, String screenshot) throws Exception {
        // A dialog posted to the main looper exists only once the looper has run, so
        // getLatestDialog must come after the idle.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates any missing parent folders and returns false, without throwing, when the
        // folder already exists.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + screenshot + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // performClick returns true only if a click listener ran, so a tag with no listener fails
        // the test here.
        assertTrue(root.findViewWithTag(tag).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void acceptStoresFullConsentAndIsNotAskedAgain() throws Exception {
        assertTrue(GdprConsentManager.askForConsentIfNeeded(activity));
        assertFalse(click("1", "consent_1").isShowing());
        assertTrue(prefs.getBoolean("key_gdpr_consent_saved", false));
        assertTrue(prefs.getBoolean("IABConsent_CMPPresent", false));
        assertEquals("1", prefs.getString("IABConsent_SubjectToGDPR", null));
        assertTrue(GdprConsentManager.getSimpleConsent(activity));
        // One character per purpose, in order, with 1 for allowed; the second test shows a refused
        // purpose 2 as a 0 in the second place.
        assertEquals("11111", prefs.getString("IABConsent_ParsedPurposeConsents", null));
        assertTrue(prefs.getString("IABConsent_ParsedVendorConsents", "").matches("1{718}"));
        VendorConsent consent = VendorConsentDecoder.fromBase64String(GdprConsentManager.getStoredConsentString(activity));
        assertEquals(23, consent.getCmpId());
        assertEquals(177, consent.getVendorListVersion());
        assertTrue(consent.isPurposeAllowed(2) && consent.isVendorAllowed(718));
        // The second call returns false because the saved choice stops the dialog.
        assertFalse(GdprConsentManager.askForConsentIfNeeded(activity));
    }

    @Test
    public void refusingPersonalisedAdsInTheDetailsDropsPurposeTwo() throws Exception {
        assertTrue(GdprConsentManager.askForConsentIfNeeded(activity));
        Dialog first = click("2", "consent_1_more_info");
        assertFalse(first.isShowing());
        // The details step closes the first dialog without saving anything, so the flag is absent,
        // not merely false.
        assertFalse(prefs.contains("key_gdpr_consent_saved"));
        click("3", "consent_2");
        assertEquals("1", prefs.getString("IABConsent_SubjectToGDPR", null));
        // Refusing one purpose is enough to make the simple consent false, even though purposes 1
        // and 5 stay allowed.
        assertFalse(GdprConsentManager.getSimpleConsent(activity));
        assertEquals("10111", prefs.getString("IABConsent_ParsedPurposeConsents", null));
        VendorConsent consent = VendorConsentDecoder.fromBase64String(GdprConsentManager.getStoredConsentString(activity));
        assertFalse(consent.isPurposeAllowed(2));
        assertTrue(consent.isPurposeAllowed(1) && consent.isPurposeAllowed(5));
    }

    @Test
    public void outsideTheRegionNothingIsShownAndNoConsentIsStored() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A US SIM country outweighs the Paris time zone set in setUp.
        shadowOf(tm).setSimCountryIso("us");
        // Clearing the recorded dialogs makes the null check below cover only this call.
        ShadowDialog.reset();
        assertFalse(GdprConsentManager.askForConsentIfNeeded(activity));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("0", prefs.getString("IABConsent_SubjectToGDPR", null));
        assertTrue(prefs.getBoolean("IABConsent_CMPPresent", false));
        // Here the simple consent is null, a third state beside true and false, and the consent
        // string is empty.
        assertNull(GdprConsentManager.getSimpleConsent(activity));
        assertEquals("", GdprConsentManager.getStoredConsentString(activity));
        assertNotNull(prefs.getAll().get("key_gdpr_consent_saved"));
    }
}
