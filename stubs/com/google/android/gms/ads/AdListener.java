// Stand-in for Google Mobile Ads' AdListener: the banner callbacks that the stand-in AdView reports.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
