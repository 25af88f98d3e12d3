package com.quanerex.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.quanerex.scrabble.classicwords.AdDiagnostics;
import com.quanerex.scrabble.classicwords.BannerDiagnostics;
import com.quanerex.scrabble.classicwords.Defaults;
import com.smaato.sdk.core.SmaatoSdk;

/**
 * Set-up of the ad networks of the free variant: a banner on the welcome and game screens and an
 * interstitial, their callbacks handed to BannerDiagnostics and AdDiagnostics. Nothing is shown
 * when Defaults.defaultFlag is true.
 */
public class AdsUtilities {

    /** The app's publisher account at Smaato. */
    static final String SMAATO_PUBLISHER_ID = "1100000000";

    /** Google's sample ad units. */
    static final String BANNER_AD_UNIT = "ca-app-pub-3940256099942544/6300978111";
    static final String INTERSTITIAL_AD_UNIT = "ca-app-pub-3940256099942544/1033173712";

    /** The mediation that serves both formats, as the diagnostics name it. */
    static final String MEDIATION = "admob";

    /** The interstitial loaded and not yet shown, null when none. */
    private static InterstitialAd interstitial;

    public static void initializeSmaatoSDK(Context context) {
        SmaatoSdk.init((Application) context.getApplicationContext(), SMAATO_PUBLISHER_ID);
    }

    /** Puts a banner in the container; screenType is BannerDiagnostics' "welcome" or "game_screen". */
    public static void showBanner(Activity activity, ViewGroup container, final String screenType) {
        if (Defaults.defaultFlag) return;
        BannerDiagnostics.setMediation(screenType, MEDIATION);
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_AD_UNIT);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdImpression() {
                BannerDiagnostics.onBannerImpression(screenType);
            }

            @Override
            public void onAdClicked() {
                BannerDiagnostics.onBannerClicked(screenType);
            }
        });
        adView.setOnPaidEventListener(value ->
                BannerDiagnostics.onBannerRevenue(screenType, value.getValueMicros() / 1e6, value.getCurrencyCode()));
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Loads an interstitial unless one is already waiting. */
    public static void loadInterstitial(Context context) {
        if (Defaults.defaultFlag || interstitial != null) return;
        InterstitialAd.load(context, INTERSTITIAL_AD_UNIT, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitial = ad;
                    }
                });
    }

    public static boolean isInterstitialReady() {
        return !Defaults.defaultFlag && interstitial != null;
    }

    /** Shows the loaded interstitial; false when none is ready. */
    public static boolean showInterstitial(Activity activity, String placement) {
        final InterstitialAd ad = interstitial;
        if (Defaults.defaultFlag || ad == null) return false;
        interstitial = null;
        AdDiagnostics.beginAttempt(activity, placement, MEDIATION);
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                AdDiagnostics.onAdShown(null);
            }

            @Override
            public void onAdClicked() {
                AdDiagnostics.onAdClicked();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdDiagnostics.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.w("CW_Ads", "Interstitial not shown: " + adError.getMessage());
                AdDiagnostics.onAdDisplayFailed(null);
            }
        });
        ad.setOnPaidEventListener(value -> AdDiagnostics.onAdRevenue(value.getValueMicros() / 1e6,
                value.getCurrencyCode(), AdDiagnostics.precisionLabel(value.getPrecisionType())));
        ad.show(activity);
        return true;
    }
}
