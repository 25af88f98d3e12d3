// Stand-in for Google Mobile Ads' AdView: a banner whose ad is a plain placeholder (a coloured box with the word "Ad").
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidEventListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidEventListener = listener;
    }

    /** Like the real one, the ad arrives later on the main thread; then it is shown and counted. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            float density = getResources().getDisplayMetrics().density;
            TextView ad = placeholder(getContext());
            ad.setOnClickListener(v -> {
                if (adListener != null) adListener.onAdClicked();
            });
            removeAllViews();
            addView(ad, new LayoutParams(Math.round(adSize.getWidth() * density),
                    Math.round(adSize.getHeight() * density), Gravity.CENTER));
            if (adListener != null) {
                adListener.onAdLoaded();
                adListener.onAdImpression();
            }
            if (paidEventListener != null) paidEventListener.onPaidEvent(new AdValue(0, "USD", 0));
        });
    }

    /** The placeholder ad: the word "Ad", white on green. */
    static TextView placeholder(Context context) {
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setTextSize(20);
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFF2E7D32);
        return ad;
    }
}
