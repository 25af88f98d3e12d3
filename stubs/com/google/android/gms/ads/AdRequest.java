// Stand-in for Google Mobile Ads' AdRequest: the stand-in's ads are served without targeting, so a request holds nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
