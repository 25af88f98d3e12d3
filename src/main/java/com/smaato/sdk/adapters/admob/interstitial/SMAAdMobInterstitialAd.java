/*
 * Connects Smaato's static Interstitial loader to Google Mobile Ads mediation. loadAd stores the
 * load callback, sets mediation metadata on InterstitialBase and starts a load with this object as
 * the EventListener. On load, the load callback receives a MediationInterstitialAd whose show step
 * displays the Smaato ad in an Activity. The ad callback it returns then receives open, click,
 * impression and close reports. Request errors, ad errors and TTL expiry become AdError failures
 * on the load callback, and onDestroy only clears both callbacks.
 */
package com.smaato.sdk.adapters.admob.interstitial;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialBase;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

public class SMAAdMobInterstitialAd implements EventListener {

    private static final String TAG = SMAAdMobInterstitialAd.class.getSimpleName();

    /**
     * Callback for load events of the interstitial creative.
     */
    @Nullable
    private MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;
    /**
     * Callback to report about changes of the interstitial ad state.
     */
    @Nullable
    private MediationInterstitialAdCallback mediationInterstitialAdCallback;

    /**
     * Maps an InterstitialError to an AdRequest code under the domain "com.smaato.android.sdk".
     * INTERNAL_ERROR and AD_UNLOADED share ERROR_CODE_INTERNAL_ERROR, and any unlisted value falls
     * to ERROR_CODE_NO_FILL, unlike the banner mapping, which falls to internal error. For
     * example, NETWORK_ERROR becomes ERROR_CODE_NETWORK_ERROR.
     */
    @NonNull
    private AdError create(@NonNull InterstitialError interstitialError, String message) {
        switch (interstitialError) {
            case NETWORK_ERROR:
                return new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, message, "com.smaato.android.sdk");
            case INVALID_REQUEST:
                return new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, message, "com.smaato.android.sdk");
            case NO_AD_AVAILABLE:
                return new AdError(AdRequest.ERROR_CODE_NO_FILL, message, "com.smaato.android.sdk");
            case INTERNAL_ERROR:
            case AD_UNLOADED:
                return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, message, "com.smaato.android.sdk");
            default:
                return new AdError(AdRequest.ERROR_CODE_NO_FILL, message, "com.smaato.android.sdk");
        }
    }

    public void loadAd(@NonNull String adSpaceId, @NonNull String serverParameter,
                       @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> adLoadCallback) {
        Log.d(TAG, "Load Smaato interstitial ad...");
        mediationAdLoadCallback = adLoadCallback;

        // The metadata is set through static methods rather than on an ad instance. It is set
        // before Interstitial.loadAd so it is in place when the request starts.
        InterstitialBase.setMediationAdapterVersion("25.4.0");
        InterstitialBase.setMediationNetworkSDKVersion("25.4.0");
        InterstitialBase.setMediation(true);
        InterstitialBase.setMediationNetworkName(SMAAdMobSmaatoInterstitialAdapter.class.getSimpleName());


        // The load result and every later ad event arrive through the listener methods below.
        Interstitial.loadAd(adSpaceId, this);
    }

    @Override
    public void onAdClicked(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad clicked.");

        if (mediationInterstitialAdCallback != null) {
            mediationInterstitialAdCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdClosed(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad closed.");
        if (mediationInterstitialAdCallback != null) {
            mediationInterstitialAdCallback.onAdClosed();
        }
    }

    /**
     * Errors raised by an ad object are mapped with create and, like load failures, sent to the
     * load callback.
     */
    @Override
    public void onAdError(@NonNull InterstitialAd interstitialAd, @NonNull InterstitialError interstitialError) {
        final String message = "Smaato interstitial ad failed to load. Error: " + interstitialError.toString();
        Log.d(TAG, message);
        if (mediationAdLoadCallback != null) {
            mediationAdLoadCallback.onFailure(create(interstitialError, message));
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull InterstitialRequestError interstitialRequestError) {
        // The InterstitialError is unwrapped from the request error and used for both the message
        // text and the mapped code.
        final String message =
                "Smaato interstitial ad failed to load. Error: " + interstitialRequestError.getInterstitialError().toString();
        Log.d(TAG, message);
        if (mediationAdLoadCallback != null) {
            mediationAdLoadCallback.onFailure(create(interstitialRequestError.getInterstitialError(), message));
        }
    }

    @Override
    public void onAdImpression(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad impressed.");
        if (mediationInterstitialAdCallback != null) {
            mediationInterstitialAdCallback.reportAdImpression();
        }
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad loaded.");

        if (mediationAdLoadCallback != null) {
            // The lambda is the MediationInterstitialAd's show step, which AdMob calls with a
            // Context. The callback returned by onSuccess is stored so the open, click, impression
            // and close events can report through it.
            mediationInterstitialAdCallback = mediationAdLoadCallback.onSuccess(context -> {
                // Only an Activity can show the ad. A null or non-Activity context takes the else
                // branch, which logs the problem and reports an invalid-request failure through
                // the load callback instead of showing.
                if (context instanceof Activity) {
                    interstitialAd.showAd((Activity) context);
                } else {
                    Log.e(TAG, "Failed to show Smaato Interstitial ad due to not initialised interstitialAd and/or activity objects");
                    mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError("Failed to show Smaato Interstitial ad due to not initialised interstitialAd and/or activity objects"));
                }
            });
        }
    }

    @Override
    public void onAdOpened(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad opened.");

        if (mediationInterstitialAdCallback != null) {
            mediationInterstitialAdCallback.onAdOpened();
        }
    }

    @Override
    public void onAdTTLExpired(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad expired.");

        // Expiry is reported as an invalid-request failure, the same way as a failed show.
        if (mediationAdLoadCallback != null) {
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError("Smaato interstitial ad expired."));
        }
    }

    /**
     * With both callbacks null, every listener method above returns without reporting, so events
     * that arrive after this call are ignored.
     */
    public void onDestroy() {
        mediationAdLoadCallback = null;
        mediationInterstitialAdCallback = null;
    }

}
