package com.renlarix.sdk.nativeads

import android.content.Context
import android.view.View

import com.renlarix.sdk.AdRendererType
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.concurrency.globalHandler
import com.renlarix.sdk.concurrency.safelyRunOnMainThread
import com.renlarix.sdk.exception.ExceptionHandlingStrategy
import com.renlarix.sdk.logDebug
import com.renlarix.sdk.omid.NativeOmidBridge
import com.renlarix.sdk.omid.OmidBridge
import com.renlarix.sdk.omid.OmidFriendlyObstructionPurpose
import com.renlarix.sdk.omid.OmidService
import com.renlarix.sdk.omid.VastOmidBridge
import com.renlarix.sdk.omid.viewtree.ViewTreeInspector

internal class NativeAdOmidSession {

    private var omidBridge: NativeOmidBridge? = null

    private var videoBridge: VastOmidBridge? = null

    private var videoBridgeAdapter: VastOmidBridge? = null

    // Whether the verification scripts are already registered on the video bridge.
    private var videoScriptsRegistered = false
    private var videoSessionOpened = false

    // True when the ad turned out to have no usable main video, so it is
    // measured as a native display ad and no video session is opened anymore.
    private var mainVideoUnavailable = false

    // Whether an impression was requested before the display ad session was open.
    private var impressionPending = false

    // The ad container view being measured
    private var containerView: View? = null

    private var pendingImpression: Runnable? = null
    private var omidTrackers: List<NativeEventTracker> = emptyList()
    private var viewTreeInspector: ViewTreeInspector? = null

    /**
     * Opens the display ad session for the native container with the OM
     * JavaScript verification scripts. On the main thread.
     */
    private fun openDisplayAdSession(context: Context, containerView: View) {
        // Makes reopening a no-op, so repeated start or onMainVideoUnavailable calls never create
        // a second display session.
        if (omidBridge != null) return

        val bridge = OmidService.createNativeOmidBridge()
        omidTrackers.forEach { tracker ->
            bridge.registerVerificationScript(tracker.vendorKey, tracker.url, tracker.verificationParameters)
        }
        // The bridge is dropped unused and omidBridge stays null, so clicks, impressions and
        // obstruction checks do nothing for this ad.
        if (!bridge.hasVerificationScripts) {
            logDebug("no usable OMID verification resources in the markup, skipping the ad session")
            return
        }

        bridge.initAdSession(context, containerView)
        // Assigned before the loaded event so the signalImpression call below finds the bridge and
        // posts the impression instead of marking it pending again.
        omidBridge = bridge
        bridge.startAdSession()

        bridge.signalAdLoadedEvent()
        // The impression was requested before the ad session was open - signal it now.
        if (impressionPending) {
            signalImpression()
        }
    }

    /**
     * Registers the OMID verification scripts for the video ad session.
     * Returns true when the video bridge is available, false otherwise.
     */
    private fun registerVideoVerificationScripts(): Boolean {
        createVideoBridge()
        val bridge = videoBridge ?: return false
        // The flag is set before the loop, so an error partway through never registers the same
        // scripts twice.
        if (videoScriptsRegistered) return true
        videoScriptsRegistered = true

        omidTrackers.forEach { tracker ->
            bridge.registerVerificationScript(tracker.vendorKey, tracker.url, tracker.verificationParameters)
        }
        return true
    }

    private fun cancelPendingImpression() {
        pendingImpression?.let { globalHandler.removeCallbacks(it) }
        pendingImpression = null
    }

    private fun destroyViewTreeInspector() {
        LogAndIgnore {
            viewTreeInspector?.stopObstructionsChecking()
            viewTreeInspector = null
        }
    }

    /**
     * The video bridge may exist without an open session; it is only used for events once
     * openVideoAdSession has run.
     */
    private fun getSessionBridge(): OmidBridge? {
        // Prefer the display session over an opened video session
        return omidBridge ?: videoBridge?.takeIf { videoSessionOpened }
    }

    fun signalClick() = onMainThread {
        getSessionBridge()?.adUserInteractionClick()
    }

    fun signalImpression() = onMainThread {
        val bridge = omidBridge
        if (bridge == null) {
            // The ad session is not open yet - opening it sends the impression
            // right after the ad loaded event, so no OMID events are missed.
            impressionPending = containerView != null
            return@onMainThread
        }

        impressionPending = false
        // Calls within the 200 ms window collapse into one impression event, and finish drops any
        // impression still waiting.
        cancelPendingImpression()
        val impression = Runnable {
            LogAndIgnore {
                bridge.signalAdImpressionEvent()
            }
        }
        pendingImpression = impression
        globalHandler.postDelayed(impression, IMPRESSION_EVENT_DELAY_MILLIS)
    }

    fun startObstructionsChecking() = onMainThread {
        val containerView = containerView ?: return@onMainThread
        getSessionBridge() ?: return@onMainThread

        // The inspector is reused across calls and only recreated after updateContainerView or
        // finish destroys it.
        val inspector = viewTreeInspector ?: ViewTreeInspector(containerView) { obstructions ->
            handleObstructionsChange(obstructions)
        }.also { viewTreeInspector = it }

        inspector.startObstructionsChecking()
    }

    fun stopObstructionsChecking() = onMainThread {
        viewTreeInspector?.stopObstructionsChecking()
    }

    private fun handleObstructionsChange(obstructions: List<View>?) {
        LogAndIgnore {
            // Resolve the active session at call time: the inspector outlives video/display swaps.
            getSessionBridge()?.run {
                removeAllFriendlyObstructions()
                obstructions?.forEach { obstructionView ->
                    addFriendlyObstruction(obstructionView, OmidFriendlyObstructionPurpose.NOT_VISIBLE, null)
                }
            }
        }
    }

    fun updateContainerView(containerView: View) = onMainThread {
        // Ignored until start has set a container; it never starts measuring by itself.
        val currentView = this@NativeAdOmidSession.containerView ?: return@onMainThread
        if (currentView === containerView) return@onMainThread
        this@NativeAdOmidSession.containerView = containerView
        // The inspector watches the old view, so startObstructionsChecking must run again to watch
        // the new one.
        destroyViewTreeInspector()
        // Notify OMID about the reattached container instead of recreating the session.
        omidBridge?.updateAdView(containerView)
        if (videoSessionOpened) {
            videoBridge?.updateAdView(containerView)
        }
    }

    /**
     * Opens the video ad session, unless the ad is already measured as a
     * native display ad.
     */
    internal fun openVideoAdSession(context: Context) = onMainThread {
        // Once the ad is measured as display, it never switches to a video session.
        if (mainVideoUnavailable || omidBridge != null) return@onMainThread
        val containerView = containerView ?: run {
            logDebug("the ad container is not registered yet, skipping the video ad session")
            return@onMainThread
        }
        // Null unless createVideoBridge ran earlier, normally through start.
        val bridge = videoBridge ?: return@onMainThread
        bridge.initAdSession(context, containerView)
        bridge.startAdSession()
        videoSessionOpened = true
    }

    /**
     * The main video is unavailable - measure the ad as a native display and
     * open the display session right away when the container is known.
     */
    internal fun onMainVideoUnavailable(context: Context) = onMainThread {
        // An opened video session is kept; the display flow is never started on top of it.
        if (videoSessionOpened) return@onMainThread
        mainVideoUnavailable = true
        // Without a container the flag still routes the next start call to the display flow.
        val containerView = containerView ?: return@onMainThread
        logDebug("the main video is unavailable, measuring the ad as native display")
        openDisplayAdSession(context, containerView)
    }

    fun start(context: Context, containerView: View, eventTrackers: List<NativeEventTracker>, hasMainVideo: Boolean) = onMainThread {
        // Container and trackers are replaced even when a session is already open, and the early
        // return below keeps that session.
        this@NativeAdOmidSession.containerView = containerView

        // This module measures the native markup - only JavaScript OM
        // verifications belong to it, other event trackers are irrelevant.
        omidTrackers = eventTrackers.filter { it.isOmidVerificationScript() }

        if (omidBridge != null || videoSessionOpened) return@onMainThread

        // The order matters: the video bridge is created only when the ad has a main video that is
        // still usable.
        if (hasMainVideo && !mainVideoUnavailable && registerVideoVerificationScripts()) {
            // The video flow is preferred - the ad session is opened with the video.
            return@onMainThread
        }

        // The ad has no usable video or no video bridge is available - measure
        // it as a native display ad right away.
        openDisplayAdSession(context, containerView)
    }

    fun finish() = onMainThread {
        cancelPendingImpression()
        // Finish and disconnect every OMID session.
        LogAndIgnore { omidBridge?.finishAdSession() }
        omidBridge = null
        // Same lock as createVideoBridge, which is not forced onto the main thread.
        synchronized(this) {
            LogAndIgnore { videoBridge?.finishAdSession() }
            videoBridge = null
            videoBridgeAdapter = null
        }
        containerView = null
        omidTrackers = emptyList()
        videoScriptsRegistered = false
        videoSessionOpened = false
        mainVideoUnavailable = false
        impressionPending = false
        destroyViewTreeInspector()
    }

    /**
     * Creates (idempotently) the VAST OMID bridge used by the native video ad
     * session and returns its native video adapter, or null when no VAST
     * bridge could be created.
     */
    fun createVideoBridge(): VastOmidBridge? = LogAndIgnore {
        synchronized(this) {
            if (videoBridge == null) {
                videoBridge = OmidService.createOmidBridge(AdRendererType.VAST) as? VastOmidBridge
            }
            val bridge = videoBridge ?: return@synchronized null
            // The adapter is reused, so every caller gets the same instance for the same bridge.
            val adapter = videoBridgeAdapter ?: NativeVideoOmidBridge(bridge, this)
            videoBridgeAdapter = adapter
            adapter
        }
    }

    private fun onMainThread(block: () -> Unit) {
        // Errors inside the block are logged and dropped, so public calls never throw.
        safelyRunOnMainThread { LogAndIgnore { block() } }
    }

    // Runs the block, logging and swallowing any error; returns null on failure.
    private inline fun <T> LogAndIgnore(block: () -> T): T? {
        val strategy = ExceptionHandlingStrategy.LogAndIgnore
        return try {
            block()
        } catch (e: Throwable) {
            when (strategy) {
                ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> Unit
            }
            null
        }
    }

    private fun NativeEventTracker.isOmidVerificationScript(): Boolean =
        event == NativeEventTrackerType.OMID_JS && method == 2

    private companion object {
        /**
         * Every impression is sent 200 ms after signalImpression runs.
         */
        private const val IMPRESSION_EVENT_DELAY_MILLIS: Long = 200
    }
}
