/*
 * Bridges a WebView ad to an OM SDK JavaScript session: initAdSession stores a fresh session from
 * OmidService, replacing any earlier one, and injectServiceScript returns the ad HTML with the
 * OMID script inserted.
 */
package com.renlarix.sdk.omid

import android.content.Context
import android.webkit.WebView
import com.iab.omid.library.mobilefuse.ScriptInjector

class VpaidOmidBridgeImpl() : BaseOmidBridgeImpl(), VpaidOmidBridge {

    override val logTagName get() = "omid:vpaid"

    override fun initAdSession(context: Context, webView: WebView) {
        logDebug("initSession")
        adSession = OmidService.getJavascriptHtmlAdSession(context, webView)
    }

    // Injects the OMID service script into the given ad HTML.
    override fun injectServiceScript(html: String): String {
        return ScriptInjector.injectScriptContentIntoHtml(OmidService.getOmidJsContent(), html)
    }

    override fun signalAdImpressionEvent() {
    }
}
