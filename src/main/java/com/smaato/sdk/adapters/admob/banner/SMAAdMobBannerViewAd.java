/*
 * Connects a Smaato BannerView to Google Mobile Ads mediation. loadAd stores the load callback,
 * builds a BannerView with auto-reload disabled, registers this object as its listener, marks the
 * request as mediated and starts the load. BannerView events then come back through the listener
 * methods. A successful load hands the view to the load callback and keeps the returned ad
 * callback, which later click and impression events report to. Failures and expiry go to the load
 * callback as AdError values, and onDestroy detaches and destroys the view and clears all three
 * fields.
 */
package com.smaato.sdk.adapters.admob.banner;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;

public class SMAAdMobBannerViewAd implements BannerView.EventListener {

    private static final String TAG = SMAAdMobBannerViewAd.class.getSimpleName();

    /**
     * Callback for load events of the banner creative.
     */
    @Nullable
    private MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback;
    /**
     * Callback to report about changes of the banner ad state.
     */
    @Nullable
    private MediationBannerAdCallback bannerAdCallback;
    /**
     * Smaato SDK banner view allows to load and display banner ads.
     */
    BannerView bannerView;

    /**
     * Maps each BannerError to an AdRequest error code under the domain "com.smaato.android.sdk",
     * keeping the caller's message. For example, NO_AD_AVAILABLE becomes ERROR_CODE_NO_FILL, and
     * any value not listed falls to ERROR_CODE_INTERNAL_ERROR.
     */
    @NonNull
    public static AdError createAdError(@NonNull BannerError bannerError, String errorMessage) {
        switch (bannerError) {
            case INVALID_REQUEST:
                return new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, errorMessage, "com.smaato.android.sdk");
            case NETWORK_ERROR:
                return new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, errorMessage, "com.smaato.android.sdk");
            case NO_AD_AVAILABLE:
                return new AdError(AdRequest.ERROR_CODE_NO_FILL, errorMessage, "com.smaato.android.sdk");
            default:
                return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, errorMessage, "com.smaato.android.sdk");
        }
    }

    public void loadAd(@NonNull String adSpaceId, @NonNull BannerAdSize bannerAdSize, @NonNull Context context,
                       @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> adLoadCallback) {

        mediationAdLoadCallback = adLoadCallback;

        bannerView = new BannerView(context);
        // With auto-reload off, the view only loads when loadAd asks for an ad.
        bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
        // The listener is registered before bannerView.loadAd, so no load event can arrive without
        // a receiver.
        bannerView.setEventListener(this);


        Log.d(TAG, "Load Smaato banner ad...");
        // The mediation flags and names are set before the load starts, so they are in place when
        // the request is made.
        bannerView.setMediation(true);
        bannerView.setMediationAdapterVersion("25.4.0");
        Log.i("GoogleApiAvailability", "25.4.0");
        bannerView.setMediationNetworkSDKVersion("25.4.0");
        bannerView.setMediationNetworkName(SMAAdMobSmaatoBannerAdapter.class.getSimpleName());
        bannerView.loadAd(adSpaceId, bannerAdSize);

    }

    /**
     * A click is reported to AdMob as an open, a click and leaving the app, in that order. It is
     * dropped until onAdLoaded has stored bannerAdCallback.
     */
    @Override
    public void onAdClicked(@NonNull BannerView bannerView) {
        Log.d(TAG, "Smaato banner ad clicked.");
        if (bannerAdCallback != null) {
            bannerAdCallback.onAdOpened();
            bannerAdCallback.reportAdClicked();
            bannerAdCallback.onAdLeftApplication();
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull BannerView bannerView, @NonNull BannerError bannerError) {
        // The message carries the enum name and is reused as the AdError message.
        final String message = "Smaato banner ad failed to load. Error: " + bannerError.toString();
        Log.e(TAG, message);
        if (mediationAdLoadCallback != null) {

            mediationAdLoadCallback.onFailure(createAdError(bannerError, message));
        }
    }

    @Override
    public void onAdImpression(@NonNull BannerView bannerView) {
        if (bannerAdCallback != null) {
            bannerAdCallback.reportAdImpression();
        }
    }

    @Override
    public void onAdLoaded(@NonNull BannerView bannerView) {
        Log.d(TAG, "Smaato banner ad loaded.");

        if (mediationAdLoadCallback != null) {

            // The lambda is the MediationBannerAd, and it returns the BannerView this event came
            // from as the view AdMob shows. The callback that onSuccess returns is kept for the
            // click and impression reports.
            bannerAdCallback  = mediationAdLoadCallback.onSuccess(() -> bannerView);
        }

    }

    @Override
    public void onAdTTLExpired(@NonNull BannerView bannerView) {
        Log.d(TAG, "Smaato banner ad expired.");

        if (mediationAdLoadCallback != null) {
            // An expired banner is reported through the load callback as an invalid-request error.
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError("Smaato banner ad expired."));
        }
    }

    /**
     * The listener is cleared before destroy so the view can no longer call back into this object.
     * The null check covers the case where loadAd was never called.
     */
    public void onDestroy() {

        if (bannerView != null) {
            bannerView.setEventListener(null);
            bannerView.destroy();
        }

        mediationAdLoadCallback = null;
        bannerAdCallback = null;
        bannerView = null;
    }
}
