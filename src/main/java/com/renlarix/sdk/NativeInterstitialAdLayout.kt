/*
 * A non-instantiable entry point whose static show overloads forward a native ad to the
 * experimental layout, passing null when no close listener is given.
 */
package com.renlarix.sdk

class NativeInterstitialAdLayout private constructor() {

    interface CloseListener {
        fun onAdClosed()
    }

    companion object {
        @JvmStatic
        fun show(nativeAd: RenlaRixNativeAd) {
            com.renlarix.sdk.experimental.NativeInterstitialAdLayout.show(nativeAd, null)
        }

        @JvmStatic
        fun show(nativeAd: RenlaRixNativeAd, closeListener: CloseListener) {
            com.renlarix.sdk.experimental.NativeInterstitialAdLayout.show(nativeAd, closeListener)
        }
    }
}
