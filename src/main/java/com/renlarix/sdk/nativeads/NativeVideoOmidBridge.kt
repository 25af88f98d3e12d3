/*
 * Adapts a VastOmidBridge for native video ads by forwarding every call unchanged to the wrapped
 * delegate, except session setup, which opens a video ad session through the NativeAdOmidSession
 * instead. The session field is used only by initAdSession. Playback, quartile, obstruction,
 * verification and listener calls all go to delegate.
 */
package com.renlarix.sdk.nativeads

import android.content.Context
import android.view.View
import com.renlarix.sdk.omid.OmidFriendlyObstructionPurpose
import com.renlarix.sdk.omid.VastOmidBridge
import com.renlarix.sdk.omid.VpaidOmidBridge

@Suppress("TooManyFunctions", "LongParameterList")
internal class NativeVideoOmidBridge(
    private val delegate: VastOmidBridge,
    private val session: NativeAdOmidSession,
) : VastOmidBridge {
    /**
     * Only context is used here. rootContainerView is ignored and delegate.initAdSession is not
     * called, so the session is opened by session.openVideoAdSession rather than by the delegate.
     */
    override fun initAdSession(context: Context, rootContainerView: View) {
        session.openVideoAdSession(context)
    }

    override fun adUserInteractionClick() {
        delegate.adUserInteractionClick()
    }

    override fun addFriendlyObstruction(
        friendlyObstruction: View?,
        purpose: OmidFriendlyObstructionPurpose?,
        detailedReason: String?,
    ) {
        delegate.addFriendlyObstruction(friendlyObstruction, purpose, detailedReason)
    }

    override fun complete() {
        delegate.complete()
    }

    override fun createVpaidOmidBridge(): VpaidOmidBridge? = delegate.createVpaidOmidBridge()

    override fun finishAdSession() {
        delegate.finishAdSession()
    }

    override fun firstQuartile() {
        delegate.firstQuartile()
    }

    /**
     * These getters read the delegate's properties on every call, so each value is whatever
     * delegate reports at that moment. Nothing is cached in this class.
     */
    override fun getPartnerName(): String? = delegate.partnerName

    override fun getPartnerVersion(): String? = delegate.partnerVersion

    override fun getRegisteredVerificationVendors(): MutableSet<String>? =
        delegate.registeredVerificationVendors

    override fun getVideoView(): View? = delegate.videoView

    override fun midpoint() {
        delegate.midpoint()
    }

    override fun mute() {
        delegate.mute()
    }

    override fun onPlayerStateNormal() {
        delegate.onPlayerStateNormal()
    }

    override fun pause() {
        delegate.pause()
    }

    override fun registerVerificationScript(
        vendorKey: String?,
        scriptUrl: String,
        verificationParams: String?,
    ) {
        delegate.registerVerificationScript(vendorKey, scriptUrl, verificationParams)
    }

    override fun removeAllFriendlyObstructions() {
        delegate.removeAllFriendlyObstructions()
    }

    override fun removeFriendlyObstruction(friendlyObstruction: View?) {
        delegate.removeFriendlyObstruction(friendlyObstruction)
    }

    override fun resume() {
        delegate.resume()
    }

    /**
     * Both completion listeners go to delegate, not to session, even though session opened the ad
     * session in initAdSession.
     */
    override fun setAdSessionInitCompleteListener(listener: Runnable) {
        delegate.setAdSessionInitCompleteListener(listener)
    }

    override fun setCompleteListener(listener: Runnable) {
        delegate.setCompleteListener(listener)
    }

    override fun signalAdImpressionEvent() {
        delegate.signalAdImpressionEvent()
    }

    /**
     * skipOffset and the two flags pass through without checks, so a zero or negative offset
     * reaches delegate as given.
     */
    override fun signalAdLoadedEvent(isSkippable: Boolean, skipOffset: Float, isAutoplay: Boolean) {
        delegate.signalAdLoadedEvent(isSkippable, skipOffset, isAutoplay)
    }

    override fun skipped() {
        delegate.skipped()
    }

    override fun start(duration: Float, volume: Float) {
        delegate.start(duration, volume)
    }

    /**
     * Goes to delegate even though initAdSession opened the session through session, so opening
     * and starting act on different objects.
     */
    override fun startAdSession() {
        delegate.startAdSession()
    }

    override fun thirdQuartile() {
        delegate.thirdQuartile()
    }

    override fun unmute() {
        delegate.unmute()
    }

    override fun updateAdView(adView: View) {
        delegate.updateAdView(adView)
    }
}
