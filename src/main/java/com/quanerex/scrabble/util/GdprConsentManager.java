/*
 * Decides whether to show a two-step ad consent dialog, and records the user's answer in default
 * shared preferences under IABConsent_ keys that ad code can read. askForConsentIfNeeded is the
 * entry point: it skips the dialog for the pro build or when the remote config flag
 * show_google_consent_form is on, then checks saved state, and shows the first dialog to users
 * placed in the EEA list or of unknown location. The location guess tries SIM country, then
 * network country, then time zone, then default locale, and falls back to true. Every button and
 * cancel path reports to PromptManager, and accepting or refusing calls saveConsent, which builds
 * the encoded consent string and the parsed purpose and vendor fields.
 */
package com.quanerex.scrabble.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.iab.gdpr.consent.VendorConsent;
import com.iab.gdpr.consent.VendorConsentEncoder;
import com.iab.gdpr.consent.implementation.v1.VendorConsentBuilder;
import com.quanerex.scrabble.classicwords.BuildConfig;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.WelcomeActivity;
import com.quanerex.scrabble.util.dialog.DialogGdprContentButton;
import com.quanerex.scrabble.util.dialog.DialogGdprDetailsContentButton;

import app.definitions.NetworkUtils;
import app.support.CrashLogger;
import dialog.DefaultDialog;
import game.PromptManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

public class GdprConsentManager {
    private static final String TAG = "CW_GdprDialog";
    /**
     * When true, the dialog is shown even if consent was saved and whatever the location.
     */
    private static final boolean DEBUG_GDPR = false;
    private static final int IAB_VENDOR_LIST_VERSION = 177;
    /**
     * Written as the maximum vendor id into the encoded consent string, and also sets the length
     * of the parsed vendor field.
     */
    private static final int IAB_MAX_VENDOR_ID = 718;
    /**
     * Stored only for users subject to GDPR: true after accepting on either screen, false after
     * refusing on the second screen.
     */
    private static final String KEY_GDPR_SIMPLE_CONSENT = "key_gdpr_simple_consent";
    /**
     * Every saveConsent call sets this to true, including for users outside the list, and
     * hasConsentBeenSaved reads it so they are not asked again.
     */
    private static final String KEY_GDPR_CONSENT_SAVED = "key_gdpr_consent_saved";
    private static final String KEY_IAB_SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR";
    private static final String KEY_IAB_CMP_PRESENT = "IABConsent_CMPPresent";
    private static final String KEY_IAB_CONSENT_STRING = "IABConsent_ConsentString";
    private static final String KEY_IAB_PARSED_PURPOSE_CONSENTS = "IABConsent_ParsedPurposeConsents";
    private static final String KEY_IAB_PARSED_VENDOR_CONSENTS = "IABConsent_ParsedVendorConsents";
    public static final String PLUS_PACKAGE_NAME = "com.quanerex.scrabble.classicwordsplus";

    /**
     * Two-letter codes that are compared with the SIM, network and locale country codes.
     */
    private enum EeaCountry {AT,BE,BG,HR,CY,CZ,DK,EE,FI,FR,DE,GR,HU,IE,IT,LV,LT,LU,MT,NL,PL,PT,RO,SK,SI,ES,SE,GB,GF,PF,TF,EL,UK,IS,LI,NO,CH,AL,BA,MK,XK,ME,RS,TR;
        /**
         * Scans every constant with a case-insensitive match, so "de" and "DE" both match; a null
         * or empty value matches none and gives false.
         */
        public static boolean contains(String value) {
            for (EeaCountry c : values()) {
                if (c.name().equalsIgnoreCase(value)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns true only when the first dialog was actually shown, and the answer then arrives
     * later through PromptManager. In every other case it returns false, including when showing
     * the dialog throws; then nothing is saved and the next call tries again.
     */
    public static boolean askForConsentIfNeeded(final Activity activity) {
        if (BuildConfig.IS_PRO_VERSION) {
            Log.i(TAG, "Plus version: no consent dialog.");
            return false;
        }

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        boolean showUmpDialog = firebaseRemoteConfig.getBoolean("show_google_consent_form");
        // When the flag is on, this method saves nothing and shows nothing, leaving consent to
        // another flow.
        if(showUmpDialog) {
            Log.d(TAG, "Legacy GDPR consent dialog: disabled. (UMP enabled)");
            return false;
        }

        if (!hasConsentBeenSaved(activity) || DEBUG_GDPR) {
            if (isUserInEEAOrUnknown(activity) || DEBUG_GDPR) {
                Log.i(TAG, "EEA user: show consent dialog.");
                try {
                    showGdprConsentDialog(activity);
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "askForConsentIfNeeded: Exception : " + e.getMessage());
                    CrashLogger.recordError(e);
                }
            } else {
                Log.i(TAG, "Not EEA user.");
                // Stored as not subject to GDPR, so the saved flag is set and later calls skip the
                // location check.
                saveConsent(activity, false, true);
            }
        } else {
            Log.i(TAG, "Consent data had already been saved to sharedPrefs.");
        }

        return false;
    }

    /**
     * Takes the first non-null answer from the telephony, time zone and locale checks, in that
     * order, and returns true if all three are null. Example: no SIM and a CDMA phone give null,
     * the time zone "Europe/Paris" then gives true, and the locale is not consulted.
     */
    public static boolean isUserInEEAOrUnknown(Context context) {
        Boolean gdprKnown = isRequestInEEAOrUnknownViaTelephonyManagerCheck(context);
        if (gdprKnown != null) {
            return gdprKnown;
        } else {
            gdprKnown = isRequestInEEAOrUnknownViaTimezoneCheck();
            if (gdprKnown != null) {
                return gdprKnown;
            } else {
                gdprKnown = isRequestInEEAOrUnknownViaLocaleCheck();
                if (gdprKnown != null) {
                    return gdprKnown;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Returns true or false as soon as the SIM or the network gives a two-letter code, and null
     * when neither does. The SIM comes first, so a SIM reporting "us" returns false without the
     * network being read; a SIM reporting "fr" is uppercased to "FR" and returns true.
     */
    public static Boolean isRequestInEEAOrUnknownViaTelephonyManagerCheck(Context context) {
        boolean unknown = false;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            // The length check also turns an empty code, as given when no SIM is present, into
            // unknown.
            if (simCountry != null && simCountry.length() == 2) {
                simCountry = simCountry.toUpperCase(Locale.ENGLISH);
                Log.i(TAG, "Sim Country: " + simCountry);

                if (EeaCountry.contains(simCountry)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                unknown = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not get location from telephony manager via SimCountry", e);
            unknown = true;
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The network country is only checked on phones that are neither CDMA nor without a radio
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA || tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) { // getNetworkCountryIso is unreliable on CDMA phones
                unknown = true;
            } else {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    networkCountry = networkCountry.toUpperCase(Locale.ENGLISH);
                    Log.i(TAG, "Network Country: " + networkCountry);

                    if (EeaCountry.contains(networkCountry)) {
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    unknown = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not get location from network via NetworkCountry", e);
            unknown = true;
        }

        if (unknown) {
            return null;
        } else {
            return false;
        }
    }

    /**
     * Works on the lowercased time zone id. Example: "Europe/Berlin" contains "euro" and gives
     * true, "America/New_York" gives false, and an exception gives null.
     */
    public static Boolean isRequestInEEAOrUnknownViaTimezoneCheck() {
        try {
            TimeZone tz = TimeZone.getDefault();
            String timeZone = tz.getID().toLowerCase();
            Log.i(TAG, "Timezone: " + timeZone);
            // Short ids such as "GMT" or "UTC" name no region, so they count as unknown.
            if (timeZone.length() < 10) {
                return null;
            } else if (timeZone.contains("euro")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not get location from TimeZone", e);
            return null;
        }
    }

    /**
     * A locale with no country gives an empty code, which matches no constant and returns false
     * rather than null, so only an exception here lets the caller fall through to its final true.
     */
    public static Boolean isRequestInEEAOrUnknownViaLocaleCheck() {
        try {
            Locale loc = Locale.getDefault();
            String currentLocale = loc.getCountry();
            Log.i(TAG, "Locale Country: " + currentLocale);

            if (EeaCountry.contains(currentLocale)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not get location from Locale", e);
            return null;
        }
    }

    /**
     * Returns the saved flag, but false when the flag is set while the consent string is missing,
     * so the dialog is offered again.
     */
    private static boolean hasConsentBeenSaved(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean consentSaved = prefs.getBoolean(KEY_GDPR_CONSENT_SAVED, false);

            if (consentSaved) {
                String cs = prefs.getString(KEY_IAB_CONSENT_STRING, null);
                if (cs == null) {
                    Log.i(TAG, "Consent String not saved.");
                    return false;
                } else {
                    // A stored string containing line separators or spaces is rewritten without
                    // them, while the saved flag is still returned as read.
                    final String nl = System.getProperty("line.separator");
                    if (cs.contains(nl) || cs.contains(" ")) {
                        Log.d(TAG, "Old consent: " + cs + "_THE_END");
                        String cs2 = cs.replace(nl, "");
                        cs2 = cs2.replace(" ", "");
                        Log.d(TAG, "New consent: " + cs2 + "_THE_END");
                        prefs.edit().putString(KEY_IAB_CONSENT_STRING, cs2).apply();
                    }
                }
            }
            return consentSaved;
        } catch (Exception e) {
            // Any failure is reported and counted as saved, so the dialog is not shown.
            CrashLogger.recordError(e);
            return true;
        }
    }

    public static String getStoredConsentString(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no consent string was ever stored, which is the case for
        // users outside the list.
        String cs = prefs.getString(KEY_IAB_CONSENT_STRING, "");
        return cs;
    }

    public static Boolean getSimpleConsent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The contains check separates a stored false from a key never written; saveConsent writes
        // it only for GDPR subjects, so this returns null for other users and before any answer.
        if(prefs.contains(KEY_GDPR_SIMPLE_CONSENT)) {
            boolean simpleConsent = prefs.getBoolean(KEY_GDPR_SIMPLE_CONSENT, true);
            return simpleConsent;
        }
        return null;
    }

    /**
     * Examples: an EEA user who accepted gives "GdprUsr/Cst:Y/Y", a user outside the list gives
     * "GdprUsr/Cst:N/N" because the simple consent key is absent and defaults to false, and with
     * nothing saved the result is "Gdpr:-".
     */
    public static String getLegacyGdprConsentRecap(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean saved = prefs.getBoolean(KEY_GDPR_CONSENT_SAVED, false);

        if(saved) {
            String gdprUser = "1".equals(prefs.getString(KEY_IAB_SUBJECT_TO_GDPR, "0")) ? "Y" : "N";
            boolean isFull = prefs.getBoolean(KEY_GDPR_SIMPLE_CONSENT, false);
            return "GdprUsr/Cst:" + gdprUser + "/" + (isFull?"Y":"N");
        } else {
            return "Gdpr:-";
        }

    }

    /**
     * Shows the first screen with accept and more info buttons. Accept saves full consent and
     * reports true, more info hands over to the details dialog, and back cancels and reports false
     * without saving.
     */
    public static void showGdprConsentDialog(final Activity activity) {
        DialogGdprContentButton gdprContent = new DialogGdprContentButton(activity).prepareContent()
                .addButtonOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Log.d(TAG, "Accepted. gdpr_accept_btn_"+activity.getLocalClassName());
                        // Dismissing does not fire the cancel listener below, so accepting never
                        // also reports a refusal.
                        dialogInterface.dismiss();
                        try {
                            FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(activity);
                            NetworkUtils.logSelectContent(fbAnalytics, "gdpr_accept_btn_" + activity.getLocalClassName(), "Accept Gdpr 1st screen", "button_clicked");
                            saveConsent(activity, true, true);
                            PromptManager.getInstance().onConsentResult(true, null);
                        } catch (Exception e) {
                            CrashLogger.recordError(e);
                        }
                    }
                }, DialogGdprContentButton.BUTTON_ACCEPT)
                .addButtonOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Log.d(TAG, "More info clicked");
                        dialogInterface.dismiss();
                        // Saves and reports nothing here; the details dialog reports the final
                        // result.
                        showGdprDetailsDialog(activity);
                        FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(activity);
                        NetworkUtils.logSelectContent(fbAnalytics, "gdpr_more_info_btn_" + activity.getLocalClassName(), "More info on Gdpr 1st screen", "button_clicked");
                    }
                }, DialogGdprContentButton.BUTTON_MORE_INFO);
        Dialog d = new DefaultDialog.Builder(activity).setTitle(activity.getString(R.string.dialog_gdpr_title)).setCustomContent(gdprContent).build();
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d(TAG, "GDPR dialog 1 cancelled.");
                FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(activity);
                NetworkUtils.logSelectContent(fbAnalytics, "gdpr_cancel_" + activity.getLocalClassName(), "Gdpr dialog 1 cancelled with back btn", "button_clicked");
                PromptManager.getInstance().onConsentResult(false, null);
            }
        });
        // Reporting the start before show means it precedes any result a button or cancel can
        // report.
        PromptManager.getInstance().onConsentStart();
        d.show();
    }

    /**
     * All keys go into one editor and are written together by a single apply, so readers never see
     * half an update. CMP present is always set to true. The consent string and the parsed purpose
     * and vendor fields are written only when subjectToGdpr is true.
     */
    private static void saveConsent(Activity activity, boolean subjectToGdpr, boolean isSimpleConsent) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putBoolean(KEY_GDPR_CONSENT_SAVED, true);
        editor.putBoolean(KEY_IAB_CMP_PRESENT, true);

        if (!subjectToGdpr) {
            editor.putString(KEY_IAB_SUBJECT_TO_GDPR, "0"); // "0" or "1"
        } else {
            // This is the only place the simple consent key is written.
            editor.putBoolean(KEY_GDPR_SIMPLE_CONSENT, isSimpleConsent);
            editor.putString(KEY_IAB_SUBJECT_TO_GDPR, "1");
            // isSimpleConsent is passed as the personalized-ads flag, so refusing on the second
            // screen leaves purpose 2 out of both the encoded string and the parsed purposes.
            editor.putString(KEY_IAB_CONSENT_STRING, createConsentString(isSimpleConsent));
            editor.putString(KEY_IAB_PARSED_PURPOSE_CONSENTS, createParsedPurposeConsents(isSimpleConsent));
            editor.putString(KEY_IAB_PARSED_VENDOR_CONSENTS, createParsedVendorConsents());
        }
        editor.apply();
    }

    /**
     * Second screen with accept, refuse personalized ads and buy ad-free buttons, plus back to
     * cancel; each path reports exactly one result to PromptManager.
     */
    private static void showGdprDetailsDialog(final Activity activity) {
        DialogGdprDetailsContentButton detailsContent = new DialogGdprDetailsContentButton(activity).prepareContent()
                .addButtonOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Log.d(TAG, "Accepted on 2nd screen");
                        try {
                            FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(activity);
                            NetworkUtils.logSelectContent(fbAnalytics, "gdpr2_accept_btn" + activity.getLocalClassName(), "Accept GDPR 2nd screen", "button_clicked");
                            saveConsent(activity, true, true);
                            PromptManager.getInstance().onConsentResult(true, null);
                        } catch (Exception e) {
                            CrashLogger.recordError(e);
                        }
                    }
                }, DialogGdprDetailsContentButton.BUTTON_ACCEPT)
                .addButtonOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Log.d(TAG, "Refused on 2nd screen");
                        try {
                            FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(activity);
                            NetworkUtils.logSelectContent(fbAnalytics, "gdpr2_refuse_btn" + activity.getLocalClassName(), "Refuse targeted ads GDPR", "button_clicked");
                            // Still counts as a GDPR subject, but with purpose 2 removed.
                            saveConsent(activity, true, false);
                            PromptManager.getInstance().onConsentResult(false, null);
                        } catch (Exception e) {
                            CrashLogger.recordError(e);
                        }
                    }
                }, DialogGdprDetailsContentButton.BUTTON_NO_PERSONALISED_ADS)
                .addButtonOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Log.d(TAG, "Buy ad-free button clicked");
                        FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(activity);
                        NetworkUtils.logSelectContent(fbAnalytics, "gdpr2_buy_btn" + activity.getLocalClassName(), "GDPR buy", "button_clicked");
                        // Reports false but saves nothing, so consent stays unsaved and
                        // askForConsentIfNeeded shows the dialog again on a later call.
                        PromptManager.getInstance().onConsentResult(false, null);
                        Intent intent;
                        // Opens the store page of the plus package: a web store page outside the
                        // Google market, otherwise the market scheme.
                        if (!WelcomeActivity.isGoogleMarket(activity)) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + PLUS_PACKAGE_NAME));
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLUS_PACKAGE_NAME));
                        }

                        // startActivity throws when no installed app handles the intent, so the
                        // failure is only recorded.
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            CrashLogger.recordError(e);
                        }
                    }
                }, DialogGdprDetailsContentButton.BUTTON_BUY_AD_FREE);
        Dialog d = new DefaultDialog.Builder(activity).setTitle(activity.getString(R.string.dialog_gdpr_details_title)).setCustomContent(detailsContent).build();
        // Backing out of the second screen reports false and saves nothing, the same as the buy
        // path.
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d(TAG, "GDPR dialog 2 cancelled.");
                FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(activity);
                NetworkUtils.logSelectContent(fbAnalytics, "gdpr2_cancel" + activity.getLocalClassName(), "Gdpr dialog 2 cancelled with back btn", "button_clicked");
                PromptManager.getInstance().onConsentResult(false, null);
            }
        });
        d.show();
    }

    /**
     * Builds the consent record and encodes it as base64 with the consent library. Purposes 1 to 5
     * are allowed for personalized ads, and purpose 2 is left out otherwise.
     */
    private static String createConsentString(boolean isPersonalizedAds) {
        final Date date = new Date();
        HashSet<Integer> allowedPurposeIds;
        if (isPersonalizedAds) {
            allowedPurposeIds = new HashSet<Integer>(Arrays.asList(1, 2, 3, 4, 5));
        } else {
            allowedPurposeIds = new HashSet<Integer>(Arrays.asList(1, 3, 4, 5));
        }

        String language = Locale.getDefault().getLanguage();
        // Only French and Spanish are kept, and any other language is written as English; for
        // example "de" becomes "en".
        if (!language.equals("fr") && !language.equals("es")) {
            language = "en";
        }

        // Created and last updated share the same instant. Range encoding with an empty range list
        // and a default of true gives every vendor id up to the maximum the default consent.
        VendorConsent vendorConsent = new VendorConsentBuilder()
                .withConsentRecordCreatedOn(date.toInstant())
                .withConsentRecordLastUpdatedOn(date.toInstant())
                .withCmpID(23)
                .withCmpVersion(1)
                .withConsentScreenID(1)
                .withConsentLanguage(language)
                .withVendorListVersion(IAB_VENDOR_LIST_VERSION)
                .withAllowedPurposeIds(allowedPurposeIds)
                .withMaxVendorId(IAB_MAX_VENDOR_ID)
                .withVendorEncodingType(1)
                .withDefaultConsent(true)
                .withRangeEntries(new ArrayList<>())
                .build();
        String consentString = VendorConsentEncoder.toBase64String(vendorConsent);

        Log.i(TAG, "Consent string created: " + consentString);
        return consentString;
    }

    /**
     * One character per purpose 1 to 5, in order; the second character is purpose 2, so "10111"
     * matches the purpose set without 2 that createConsentString uses.
     */
    private static String createParsedPurposeConsents(boolean isPersonalizedAds) {
        if (isPersonalizedAds) {
            return "11111";
        } else {
            return "10111";
        }

    }

    // One consent bit per vendor, all granted
    private static String createParsedVendorConsents() {
        // One character per vendor in the consent string. Example: 718 vendors give a string of 718
        // "1" characters.
        int size = IAB_MAX_VENDOR_ID;
        // Built by concatenation in a loop, so its length always equals IAB_MAX_VENDOR_ID, the
        // same maximum written into the encoded string.
        String bitField = "";
        for (int i = 0; i < size; i++) {
            bitField += "1";
        }

        return bitField;
    }
}
