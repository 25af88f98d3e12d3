package com.renlarix.sdk.vpaid

import android.net.Uri
import android.view.View
import android.webkit.WebView
import org.json.JSONObject

/**
 * Channel between the VPAID playback and the creative's WebView.
 */
internal interface VpaidChannel {

    /** The ad view to show. */
    val view: WebView

    /** Starts loading the javascript-part of the script. */
    fun load()

    /** Async read from javascript-part. */
    fun read(property: String, callback: (Any?) -> Unit)

    /** Run a method on the VPAID object. */
    fun command(name: String, vararg args: Any?)

    /** Run a custom JavaScript snippet. */
    fun callJs(script: String)

    /** True if the user tapped the ad recently. */
    fun wasTappedRecently(): Boolean

    /** Tears down the WebView. */
    fun finish()

    /** Tears down the WebView without finishing the channel. */
    fun release()

    /**
     * Callbacks off the channel, used for the host-app layer
     */
    interface Events {
        /** The WebView was created. */
        fun onViewCreated(view: WebView)

        /** The visibility of [changedView] changed. */
        fun onVisibilityChanged(view: WebView, changedView: View)

        /** The page navigates to [url]. */
        fun onNavigation(url: String)

        /** The creative reports a new size. */
        fun onResized(widthDp: Int, heightDp: Int)

        /** Loading failed. */
        fun onLoadFailed(detail: String)

        /** The WebView was gone. The view does not exist anymore. */
        fun onGone()

        /** An event sent by the creative. */
        fun onMessage(event: String, payload: JSONObject)
    }
}

/** True when [url] has an http or https scheme. */
internal fun isHttpUrl(url: String): Boolean {
    // A URL without a scheme parses to a null scheme and returns false; lowercasing lets "HTTP" or
    // "Https" match.
    val scheme = Uri.parse(url).scheme?.lowercase()
    // Every other scheme returns false, including "file", "data" and "javascript".
    return scheme == "http" || scheme == "https"
}
