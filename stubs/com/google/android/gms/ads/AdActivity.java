// Stand-in for Google Mobile Ads' AdActivity: shows an interstitial's placeholder full screen and reports its callbacks.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Shows the interstitial passed through the static field full screen, reports it shown and counted
 * with a zero-value paid event on first creation, and dismissed when finishing.
 */
public class AdActivity extends Activity {

    /** The interstitial that InterstitialAd.show hands over. */
    public static InterstitialAd showing;

    private InterstitialAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = showing;
        FrameLayout root = new FrameLayout(this);
        TextView placeholder = AdView.placeholder(this);
        placeholder.setTextSize(48);
        placeholder.setOnClickListener(v -> {
            if (ad.getFullScreenContentCallback() != null) ad.getFullScreenContentCallback().onAdClicked();
        });
        root.addView(placeholder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        if (savedInstanceState == null) {
            FullScreenContentCallback callback = ad.getFullScreenContentCallback();
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (ad.getOnPaidEventListener() != null) ad.getOnPaidEventListener().onPaidEvent(new AdValue(0, "USD", 0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && ad.getFullScreenContentCallback() != null) {
            ad.getFullScreenContentCallback().onAdDismissedFullScreenContent();
        }
    }
}
