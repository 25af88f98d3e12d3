/*
 * Drives an OM SDK native ad session for a view: scripts are gathered in a registry first, and
 * initAdSession opens a session only when at least one exists. finishAdSession empties the
 * registry before the base class finishes. The session, ad-events and media-events fields shared
 * with the base class are what signalAdLoadedEvent uses to send loaded at most once.
 */
package com.renlarix.sdk.omid

import android.content.Context
import android.view.View
import com.iab.omid.library.mobilefuse.adsession.AdEvents
import com.iab.omid.library.mobilefuse.adsession.media.MediaEvents
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy

class NativeOmidBridgeImpl() : BaseOmidBridgeImpl(), NativeOmidBridge {

    private companion object {
        const val LOG_TAG = "omid:native"
    }

    override val logTagName get() = LOG_TAG

    private val verificationScripts = VerificationScriptRegistry(this, LOG_TAG)

    override val hasVerificationScripts: Boolean
        get() = !verificationScripts.isEmpty()

    override fun finishAdSession() {
        verificationScripts.clear()
        super.finishAdSession()
    }

    override fun initAdSession(context: Context, rootContainerView: View) {
        if (adSession == null) {
            if (verificationScripts.isEmpty()) {
                logDebug("no verification resources, skipping session")
                return
            }

            logDebug("initSession")
            // A null session from the service leaves every field unset, so a later call can try
            // again.
            val nativeAdSession = OmidService.getNativeAdSession(
                context,
                rootContainerView,
                verificationScripts.getVerificationScripts(),
                null,
            ) ?: return
            adSession = nativeAdSession
            adEvents = AdEvents.createAdEvents(nativeAdSession)
            // The strategy is fixed to LogAndIgnore, so a media-events failure is logged and
            // mediaEvents stays null while adEvents remains usable.
            val strategy = ExceptionHandlingStrategy.LogAndIgnore
            mediaEvents = try {
                MediaEvents.createMediaEvents(nativeAdSession)
            } catch (e: Throwable) {
                when (strategy) {
                    ExceptionHandlingStrategy.LogAndIgnore ->
                        StabilityHelper.logException("[Automatically caught]", e)
                    else -> Unit
                }
                null
            }
        }
    }

    override fun registerVerificationScript(
        vendorKey: String?,
        scriptUrl: String,
        verificationParams: String?,
    ) {
        verificationScripts.register(vendorKey, scriptUrl, verificationParams)
    }

    override fun signalAdLoadedEvent() {
        // Before a session exists this returns without setting adLoadedSent, so a call after
        // initAdSession can still send loaded.
        val adEvents = adEvents ?: return
        if (!adLoadedSent) {
            adLoadedSent = true
            logDebug("loaded")
            adEvents.loaded()
        }
    }
}
