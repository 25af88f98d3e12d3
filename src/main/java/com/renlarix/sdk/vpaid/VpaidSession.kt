/*
 * Drives one VPAID creative through a state machine that runs from load through handshake, initAd,
 * startAd and playback to stop. Page callbacks arrive through pageEvents and go into dispatch.
 * Dispatch moves `state` forward, forwards VAST tracking events to the Listener, and keeps a
 * single step timeout armed for the current phase. Public methods (load, start, stop, userClose,
 * app pause and resume) send commands over the channel, and the mute and progress helpers read
 * `state` through their callbacks. Failure and a normal stop end in fail or finishStopped, which
 * set FINISHED first so that any later ending does nothing, cancel timers and post the report.
 * destroy sets released so that reports already posted are dropped.
 */
package com.renlarix.sdk.vpaid

import android.content.Context
import android.graphics.Point
import android.view.View
import android.webkit.WebView
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.Utils
import com.renlarix.sdk.concurrency.globalHandler
import com.renlarix.sdk.logDebug
import com.renlarix.videoplayer.model.VastTrackingEventType
import org.json.JSONArray
import org.json.JSONObject

/**
 * One VAST VPAID ad, driven end to end over the [VpaidChannel] the page behind
 * it provides.
 */
internal class VpaidSession(
    private val context: Context,
    scriptUrl: String,
    private val adParameters: String,
    private val viewMode: String,
    private val adSizeDp: Point?,
    private val desiredBitrateKbps: Int,
    private val vastDurationMillis: Long?,
    private val omid: VpaidOmidConfig?,
    private val listener: Listener,
    createChannel: (VpaidChannel.Events) -> VpaidChannel = {
        VpaidWebPage(context, scriptUrl, omid, it)
    }
) {
    // Phases run roughly in declaration order, although LOADING can jump straight to INITIALIZING
    // when Handshake arrives before Ready. No code leaves FINISHED except by setting it again, and
    // dispatch drops every page message once it is reached.
    private enum class State {
        IDLE,
        LOADING,
        HANDSHAKING,
        INITIALIZING,
        LOADED,
        STARTING,
        STARTED,
        STOPPING,
        FINISHED
    }

    // onFailure, and onStopped when it comes from finishStopped, are posted through
    // notifyFinished, while stopNow calls onStopped directly.
    internal interface Listener {
        fun onViewCreated(view: WebView)
        fun onLoaded()
        fun onStarted()
        fun onImpression()
        fun onVideoEvent(eventType: VastTrackingEventType)
        fun onClickThru(url: String?, playerHandles: Boolean)
        fun onProgress(elapsedMillis: Long, durationMillis: Long)
        fun onPlaybackTime(playingMillis: Long)
        fun onVideoComplete()
        fun onFailure(failure: VpaidFailure)
        fun onStopped(userClosed: Boolean)
        fun onCreativeMuteChanged(muted: Boolean)
        fun onVolumeChanged(volume: Double)
        fun onCreativePauseTimeout()
        fun onNavigation(url: String)
    }

    private var state = State.IDLE
    // Set only by destroy; it makes notifyFinished drop reports that were posted but have not run
    // yet.
    private var released = false
    // Becomes true on the first AdVideoStart, which may arrive before AdStarted; AdStarted then
    // starts progress itself instead of arming the video start timeout.
    private var videoStarted = false
    private var videoCompleted = false
    private var skippable = false
    // Tracks AdPaused and AdPlaying from the creative and is kept apart from pausedBySdk, so
    // progress stays paused while either one holds.
    private var creativePaused = false

    // Set while the SDK itself has paused the creative (app in background).
    private var pausedBySdk = false
    // Set by start; until then dispatch ignores every post-start event, onResized sends nothing,
    // and stop skips stopAd.
    private var startAdSent = false
    // Lets AdSkipped during STOPPING send stopAd only when it has not been sent already.
    private var stopAdSent = false
    // Recorded by awaitStopped and reported by the AdStopped handler or the stop timeout.
    private var userClosed = false
    private var initAdSize: SizeDp? = null
    // Only one step timeout is live at a time, because scheduleStepTimeout cancels the previous
    // one before replacing it.
    private var stepTimeout: Runnable? = null
    private var resumeTimeout: Runnable? = null
    private var pauseExitTimeout: Runnable? = null
    // Holds event names whose one-shot handling has run; it is never cleared, so each such event
    // is reported once per session.
    private val firedOnce = mutableSetOf<String>()

    // Passed to the channel factory, so every page callback reaches the session through this
    // object.
    private val pageEvents = object : VpaidChannel.Events {
        override fun onViewCreated(view: WebView) = listener.onViewCreated(view)

        // The root view going hidden is ignored; otherwise the page's own
        // visibility decides whether it counts as off screen.
        override fun onVisibilityChanged(view: WebView, changedView: View) {
            if (!view.isShown && changedView === view.rootView) return
            updateOffScreen(view.isShown)
        }

        override fun onMessage(event: String, payload: JSONObject) = dispatch(event, payload)

        // Before startAd, size is covered by initAd and by the check in start, so only later
        // resizes are forwarded.
        override fun onResized(widthDp: Int, heightDp: Int) {
            if (startAdSent && state != State.FINISHED) {
                sendResizeAd(SizeDp(widthDp, heightDp))
            }
        }

        override fun onNavigation(url: String) = listener.onNavigation(url)

        // Losing the WebView is a playback failure whatever the phase; fail does nothing if the
        // session already finished.
        override fun onGone() =
            fail(VpaidFailure.Step.PLAYBACK, VpaidFailure.Reason.WEBVIEW_GONE)

        override fun onLoadFailed(detail: String) {
            // Once the page reported Ready the state has left LOADING, so a late load failure from
            // the channel is ignored.
            if (state != State.LOADING) return
            fail(
                VpaidFailure.Step.LOAD,
                VpaidFailure.Reason.LOAD_FAILURE,
                detail
            )
        }
    }

    // Must stay below pageEvents, because property initializers run in order and the factory would
    // otherwise receive an uninitialized object. The mute and progress callbacks below reach
    // `channel` only when they are invoked.
    private val channel = createChannel(pageEvents)
    // canApply is true only from LOADED through STARTED, and AdLoaded calls mute.apply() once that
    // window opens.
    private val mute = VpaidMute(object : VpaidMute.Output {
        override val isPlaying: Boolean
            get() = state == State.STARTED && videoStarted && !videoCompleted
        override val canApply: Boolean
            get() = state == State.LOADED || state == State.STARTING ||
                    state == State.STARTED

        override fun setAdVolume(volume: Double) =
            channel.command("setAdVolume", volume)

        override fun readAdVolume(callback: (Double?) -> Unit) =
            channel.read("adVolume", callback)

        override fun onMuteChanged(muted: Boolean) =
            listener.onVideoEvent(if (muted) VastTrackingEventType.mute else VastTrackingEventType.unmute)

        override fun onCreativeMuteChanged(muted: Boolean) =
            listener.onCreativeMuteChanged(muted)

        override fun onVolumeChanged(volume: Double) =
            listener.onVolumeChanged(volume)
    })

    // Starts from the VAST duration; AdDurationChange and the adDuration read after AdVideoStart
    // overwrite creativeDurationMillis. A stall ends the session as a PLAYBACK failure.
    private val videoProgress = VpaidVideoProgress(
        vastDurationMillis,
        object : VpaidVideoProgress.Events {
            override val isActive: Boolean
                get() = state == State.STARTED && !videoCompleted

            override fun readRemainingTime(callback: (Double?) -> Unit) =
                channel.read("adRemainingTime", callback)

            override fun onProgress(elapsedMillis: Long, durationMillis: Long) =
                listener.onProgress(elapsedMillis, durationMillis)

            override fun onPlaybackTime(playingMillis: Long) =
                listener.onPlaybackTime(playingMillis)

            override fun onStall(detail: String?) =
                fail(
                    VpaidFailure.Step.PLAYBACK,
                    VpaidFailure.Reason.STALL,
                    detail
                )
        })

    val view: WebView? get() = channel.view

    // Only the first call from IDLE does anything. The load timeout armed here is replaced by the
    // handshake timeout when Ready arrives.
    fun load() {
        try {
            if (state != State.IDLE) return
            state = State.LOADING
            scheduleStepTimeout(LOAD_TIMEOUT_MS) {
                fail(VpaidFailure.Step.LOAD, VpaidFailure.Reason.TIMEOUT)
            }
            channel.load()
        } catch (e: Throwable) {
            StabilityHelper.logException("[Automatically caught]", e)
        }
    }

    /**
     * True once the session has reached its terminal state.
     */
    val isFinished get() = state == State.FINISHED

    /**
     * Pauses a playing creative while the app is in the background.
     */
    fun onAppPause() {
        try {
            // Only a running, started, unfinished video that no one has paused yet is paused here.
            if (state != State.STARTED || !videoStarted ||
                videoCompleted || creativePaused || pausedBySdk
            ) return
            // Set before pauseAd so that the AdPaused answer does not arm the pause-exit timer.
            pausedBySdk = true
            videoProgress.paused = true
            channel.command("pauseAd")
        } catch (e: Throwable) {
            StabilityHelper.logException("[Automatically caught]", e)
        }
    }

    /**
     * Resumes the creative from [onAppPause], only when it was the SDK that
     * paused it. If the creative had paused itself as well, playback fails
     * unless AdPlaying follows within [RESUME_TIMEOUT_MS].
     */
    fun onAppResume() {
        try {
            if (!pausedBySdk || state != State.STARTED) return
            pausedBySdk = false
            videoProgress.paused = creativePaused
            channel.command("resumeAd")
            // creativePaused is normally true here because the creative answered pauseAd with
            // AdPaused. AdPlaying then clears it and cancels this timeout.
            if (creativePaused) {
                scheduleResumeTimeout()
            }
        } catch (e: Throwable) {
            StabilityHelper.logException("[Automatically caught]", e)
        }
    }

    fun setMuted(muted: Boolean) {
        try {
            mute.publisherMuted = muted
        } catch (e: Throwable) {
            StabilityHelper.logException("[Automatically caught]", e)
        }
    }

    fun start() {
        try {
            // Runs only after AdLoaded has moved the state to LOADED.
            if (state != State.LOADED) return
            state = State.STARTING
            // Set before the command, so every message from here on reaches dispatchAfterStart.
            startAdSent = true
            channel.command("startAd")
            resizeIfChangedSinceInit()
            // Covers the wait for AdStarted, which either cancels it or replaces it with the video
            // start timeout.
            scheduleStepTimeout(START_TIMEOUT_MS) {
                fail(VpaidFailure.Step.START, VpaidFailure.Reason.TIMEOUT)
            }
        } catch (e: Throwable) {
            StabilityHelper.logException("[Automatically caught]", e)
        }
    }

    fun stopNow() {
        try {
            // Skips stopAd and reports at once. userClosed is false unless awaitStopped recorded a
            // close earlier.
            if (state == State.FINISHED) return
            state = State.FINISHED
            cancelTimers()
            // Reported right away, not posted like finishStopped.
            listener.onStopped(userClosed)
        } catch (e: Throwable) {
            StabilityHelper.logException("[Automatically caught]", e)
        }
    }

    /**
     * Close by the viewer: a skippable creative that is still playing is
     * skipped, anything else is stopped.
     */
    fun userClose() {
        try {
            // The skip path enters STOPPING with the stop timeout armed. AdSkipped then sends
            // stopAd, and AdStopped or the timeout finishes the session.
            if (state == State.STARTED && skippable && !videoCompleted) {
                awaitStopped(isUserInitiated = true)
                channel.command("skipAd")
                return
            }
            stop(userClosed = true)
        } catch (e: Throwable) {
            StabilityHelper.logException("[Automatically caught]", e)
        }
    }

    /**
     * Stops by the publisher or player: sends stopAd and, after AdStopped or the
     * stop timeout, tears the ad down and reports [Listener.onStopped].
     */
    fun stop(userClosed: Boolean) {
        try {
            // Repeated calls while STOPPING are ignored, so this path sends stopAd at most once.
            if (state == State.FINISHED || state == State.STOPPING) return
            if (!startAdSent) {
                // Never started: there is no ad on screen and nothing to stopAd.
                finishStopped(userClosed)
                return
            }
            awaitStopped(userClosed)
            sendStopAd()
        } catch (e: Throwable) {
            StabilityHelper.logException("[Automatically caught]", e)
        }
    }

    /** Cancels everything immediately, without notifying the [Listener]. */
    fun destroy() {
        try {
            // released is set first so that any report already posted is dropped; the Listener is
            // never told.
            released = true
            state = State.FINISHED
            cancelTimers()
            channel.release()
        } catch (e: Throwable) {
            StabilityHelper.logException("[Automatically caught]", e)
        }
    }

    private fun dispatch(event: String, data: JSONObject) {
        // Late page messages, AdStopped included, do nothing once the session has ended.
        if (state == State.FINISHED) return
        when (event) {
            "Handshake" -> onHandshake(data.optString("version"))
            "AdLoaded" -> {
                // AdLoaded counts only during INITIALIZING; it cancels the init timeout and lets
                // mute settings reach the creative.
                if (state == State.INITIALIZING) {
                    cancel(stepTimeout)
                    state = State.LOADED
                    mute.apply()
                    listener.onLoaded()
                }
            }
            "AdSkippableStateChange" -> {
                // A missing field reads as not skippable.
                skippable = data.optBoolean("skippable", false)
            }
            "AdError" -> onAdError(data.optString("message"))
            "AdLog" -> {
                logDebug(this, "AdLog: ${data.optString("message")}", LOG_TAG)
            }
            "Ready" -> {
                // Replaces the load timeout with the shorter handshake timeout; a Handshake that
                // arrives while still LOADING is also accepted by onHandshake.
                if (state == State.LOADING) {
                    state = State.HANDSHAKING
                    scheduleStepTimeout(HANDSHAKE_TIMEOUT_MS) {
                        fail(VpaidFailure.Step.HANDSHAKE, VpaidFailure.Reason.TIMEOUT)
                    }
                }
            }
            "HandshakeFailed" -> {
                fail(
                    VpaidFailure.Step.HANDSHAKE,
                    VpaidFailure.Reason.VERSION,
                    data.optString("reason")
                )
            }
            "LoadFailed" -> {
                fail(
                    VpaidFailure.Step.LOAD,
                    VpaidFailure.Reason.LOAD_FAILURE,
                    data.optString("reason")
                )
            }
            else -> if (!startAdSent) {
                // Everything else only makes sense once startAd was sent.
                logDebug(this, "$event before startAd, ignored", LOG_TAG)
            } else {
                dispatchAfterStart(event, data)
            }
        }
    }

    // Handles messages that arrive only after startAd. AdStopped goes straight to finishStopped
    // with the recorded userClosed, in any state except FINISHED.
    private fun dispatchAfterStart(event: String, data: JSONObject) {
        when (event) {
            "AdStarted" -> {
                // Checks visibility with the current view so that mute knows about off-screen
                // playback. Progress starts now if AdVideoStart came first; otherwise the session
                // waits VIDEO_START_TIMEOUT_MS for it.
                if (state == State.STARTING) {
                    state = State.STARTED
                    listener.onStarted()
                    updateOffScreen(channel.view?.isShown == true)
                    if (videoStarted) {
                        cancel(stepTimeout)
                        videoProgress.start()
                    } else {
                        scheduleStepTimeout(VIDEO_START_TIMEOUT_MS) {
                            fail(
                                VpaidFailure.Step.START,
                                VpaidFailure.Reason.TIMEOUT,
                                "no AdVideoStart"
                            )
                        }
                    }
                }
            }
            "AdPaused" -> {
                // Repeated AdPaused messages while already paused report nothing more.
                if (!creativePaused) {
                    creativePaused = true
                    videoProgress.paused = true
                    listener.onVideoEvent(VastTrackingEventType.pause)
                    // Only a pause the SDK didn't ask for arms the pause-exit timer.
                    if (!pausedBySdk) {
                        schedulePauseExit()
                    }
                }
            }
            "AdPlaying" -> {
                // Both timers are cancelled even when the creative was not marked paused.
                cancel(resumeTimeout)
                cancel(pauseExitTimeout)
                if (creativePaused) {
                    creativePaused = false
                    // While the SDK keeps the creative paused, progress stays paused too.
                    videoProgress.paused = pausedBySdk
                    listener.onVideoEvent(VastTrackingEventType.resume)
                }
            }
            "AdSkipped" -> {
                // Skip is tracked once. In STARTED the creative skipped on its own, so the session
                // stops as a user close; in STOPPING it follows userClose, so stopAd goes out
                // unless already sent.
                once(event) { listener.onVideoEvent(VastTrackingEventType.skip) }
                when (state) {
                    State.STARTED -> stop(userClosed = true)
                    State.STOPPING -> if (!stopAdSent) sendStopAd()
                    else -> {}
                }
            }
            "AdDurationChange" -> {
                // Seconds become milliseconds, for example 15.5 becomes 15500. A missing value
                // reads as -1.0, and any value that is not positive is ignored.
                val duration = data.optDouble("duration", -1.0)
                if (duration > 0) {
                    videoProgress.creativeDurationMillis = (duration * 1000).toLong()
                }
            }
            "AdVolumeChange" -> {
                // Echoes of our own volume sets are ignored.
                if (!data.optBoolean("echo", false)) {
                    // A missing volume is passed on as NaN for VpaidMute to handle.
                    mute.onCreativeVolume(data.optDouble("volume", Double.NaN))
                }
            }
            "AdClickThru" -> onClickThru(data)
            "AdVideoStart" -> {
                // Only the first AdVideoStart runs this. A positive adDuration read, for example
                // 30.0, becomes 30000 ms. Progress starts here only when AdStarted was already
                // seen.
                once(event) {
                    videoStarted = true
                    listener.onVideoEvent(VastTrackingEventType.start)
                    channel.read("adDuration") { d ->
                        if (d != null && d > 0) {
                            videoProgress.creativeDurationMillis = (d * 1000).toLong()
                        }
                    }
                    if (state == State.STARTED) {
                        cancel(stepTimeout)
                        videoProgress.start()
                    }
                }
            }
            "AdVideoFirstQuartile" -> {
                once(event) { listener.onVideoEvent(VastTrackingEventType.firstQuartile) }
            }
            "AdVideoMidpoint" -> {
                once(event) { listener.onVideoEvent(VastTrackingEventType.midpoint) }
            }
            "AdVideoThirdQuartile" -> {
                once(event) { listener.onVideoEvent(VastTrackingEventType.thirdQuartile) }
            }
            "AdVideoComplete" -> {
                // Progress is completed before the complete tracking event and onVideoComplete are
                // reported.
                once(event) {
                    videoCompleted = true
                    videoProgress.complete()
                    listener.onVideoEvent(VastTrackingEventType.complete)
                    listener.onVideoComplete()
                }
            }
            "AdUserClose" -> {
                // A close from inside the creative is handled like a viewer stop; while STOPPING,
                // stop ignores it.
                stop(userClosed = true)
            }
            "AdStopped" -> finishStopped(userClosed)
            "AdImpression" -> {
                // Impression is reported at most once per session.
                once(event) { listener.onImpression() }
            }
            else -> {}
        }
    }

    private fun onHandshake(version: String) {
        // Accepted in LOADING as well, so a missing Ready does not block the handshake.
        if (state != State.HANDSHAKING && state != State.LOADING) return
        // Any version beginning with "2." passes, for example "2.0"; "1.1" fails with that string
        // as the message.
        if (!version.startsWith("2.")) {
            fail(VpaidFailure.Step.HANDSHAKE, VpaidFailure.Reason.VERSION, version)
            return
        }
        // State changes before initAd is sent, and the init timeout replaces the handshake
        // timeout.
        state = State.INITIALIZING
        val size = initSize()
        initAdSize = size
        // viewMode and adParameters are embedded as quoted JavaScript string literals, and the
        // leading `window.mfvpaid&&` makes the call do nothing when that object is absent.
        channel.callJs(
            "window.mfvpaid&&mfvpaid.initAd(${size.width},${size.height}," +
                    "${JSONObject.quote(viewMode)}," +
                    "$desiredBitrateKbps,${JSONObject.quote(adParameters)})"
        )
        scheduleStepTimeout(INIT_TIMEOUT_MS) {
            fail(VpaidFailure.Step.INIT, VpaidFailure.Reason.TIMEOUT)
        }
    }

    /**
     * Reads the creative's duration and ad volume, then reports the start
     * position in seconds and the start volume.
     */
    fun readStartInfo(callback: (creativeSeconds: Float?, startVolume: Float) -> Unit) {
        try {
            // The volume is read only after the duration answer arrives. It is seeded into mute
            // before startVolume computes the value that is reported.
            channel.read("adDuration") { duration ->
                channel.read("adVolume") { volume ->
                    mute.seedVolume(volume)
                    callback(startSeconds(duration), mute.startVolume(volume).toFloat())
                }
            }
        } catch (e: Throwable) {
            StabilityHelper.logException("[Automatically caught]", e)
        }
    }

    /**
     * Reports start info without reading anything from the creative.
     */
    fun fallbackStartInfo(callback: (creativeSeconds: Float?, startVolume: Float) -> Unit) {
        try {
            callback(
                startSeconds(null),
                mute.startVolume(null).toFloat()
            )
        } catch (e: Throwable) {
            StabilityHelper.logException("[Automatically caught]", e)
        }
    }

    // Prefers a positive creative duration, then a positive VAST duration in seconds, for example
    // null and 12500 give 12.5f, and otherwise 0f.
    private fun startSeconds(creativeSeconds: Double?): Float =
        creativeSeconds?.takeIf { it > 0 }?.toFloat()
            ?: vastDurationMillis?.takeIf { it > 0 }?.let { (it / 1000.0).toFloat() }
            ?: 0f

    /**
     * Forwards an OMID event to the ad page when OMID is configured.
     */
    fun fireOmid(event: String, vararg args: Any?) {
        try {
            // Does nothing when there is no OMID config; the arguments travel as one JSON array
            // after the quoted event name.
            if (omid == null) return
            channel.callJs(
                "window.mfvpaid&&mfvpaid.omid(${JSONObject.quote(event)}," +
                        "${JSONArray(args.toList())})"
            )
        } catch (e: Throwable) {
            StabilityHelper.logException("[Automatically caught]", e)
        }
    }

    /**
     * Sends resizeAd only when the view size differs from the one initAd
     * was given.
     */
    private fun resizeIfChangedSinceInit() {
        // Nothing is sent while there is no view or it has not been laid out.
        val size = viewSize() ?: return
        // SizeDp equality compares width and height, and a null initAdSize never matches, so any
        // measured size is then sent.
        if (size == initAdSize) return
        sendResizeAd(size)
    }

    // Shared by stop and by the skip path. If AdStopped never arrives, the stop timeout finishes
    // with the recorded userClosed.
    private fun awaitStopped(isUserInitiated: Boolean) {
        userClosed = isUserInitiated
        state = State.STOPPING
        videoProgress.stop()
        scheduleStepTimeout(STOP_TIMEOUT_MS) {
            finishStopped(userClosed)
        }
    }

    private fun finishStopped(isUserInitiated: Boolean) {
        // Whichever of AdStopped, the stop timeout or stop() arrives first wins.
        if (state == State.FINISHED) return
        state = State.FINISHED
        cancelTimers()
        notifyFinished { listener.onStopped(isUserInitiated) }
    }

    private fun onAdError(message: String) {
        // The failing step comes from the current state; for example AdError while LOADED is an
        // INIT failure, and during STARTED or STOPPING it is PLAYBACK.
        val step = when (state) {
            State.LOADING -> VpaidFailure.Step.LOAD
            State.HANDSHAKING -> VpaidFailure.Step.HANDSHAKE
            State.INITIALIZING, State.LOADED -> VpaidFailure.Step.INIT
            State.STARTING -> VpaidFailure.Step.START
            else -> VpaidFailure.Step.PLAYBACK
        }
        fail(step, VpaidFailure.Reason.AD_ERROR, message)
    }

    private fun fail(
        step: VpaidFailure.Step,
        reason: VpaidFailure.Reason,
        message: String? = null
    ) {
        // Only the first ending is reported, even if several timers or messages fail at once.
        if (state == State.FINISHED) return
        state = State.FINISHED
        cancelTimers()
        // An empty message is reported as null.
        val failure = VpaidFailure(
            step,
            reason,
            message?.takeIf { it.isNotEmpty() }
        )
        notifyFinished { listener.onFailure(failure) }
    }

    private fun onClickThru(data: JSONObject) {
        // A click-through counts only when the channel saw a recent tap on the view.
        if (!channel.wasTappedRecently()) {
            logDebug(this, "AdClickThru without a tap, ignored", LOG_TAG)
            return
        }
        // The URL is passed as null when empty or when isHttpUrl rejects it; playerHandles
        // defaults to false.
        val url = data.optString("url").takeIf { it.isNotEmpty() && it.isHttpUrl() }
        listener.onClickThru(url, data.optBoolean("playerHandles", false))
    }

    private fun once(event: String, action: () -> Unit) {
        // Set.add returns false for a name already present, so the action runs once.
        if (firedOnce.add(event)) {
            action()
        }
    }

    // Uses the measured view size in dp first, then adSizeDp when both sides are positive, then
    // the screen size in dp. For example, an unmeasured view with adSizeDp (320, 250) gives
    // SizeDp(320, 250).
    private fun initSize(): SizeDp {
        viewSize()?.let {
            return it
        }
        adSizeDp?.takeIf { it.x > 0 && it.y > 0 }?.let {
            return SizeDp(it.x, it.y)
        }
        val screenSize = Utils.getScreenSizeAsPixels(context)
        return SizeDp(
            Utils.convertPxToDp(context, screenSize[0]),
            Utils.convertPxToDp(context, screenSize[1])
        )
    }

    private fun sendResizeAd(size: SizeDp) {
        channel.command("resizeAd", size.width, size.height, viewMode)
    }

    private fun sendStopAd() {
        // Marked before sending so that AdSkipped during STOPPING cannot send stopAd twice.
        stopAdSent = true
        channel.command("stopAd")
    }

    private fun updateOffScreen(visible: Boolean) {
        // Only normal view mode can be off screen; in fullscreen this is always false.
        mute.offScreen = viewMode == VIEW_MODE_NORMAL && !visible
    }

    private fun viewSize(): SizeDp? {
        val page = channel.view ?: return null
        // A zero width or height means the view is not laid out yet, so callers fall back or skip.
        if (page.width <= 0 || page.height <= 0) return null
        return SizeDp(
            Utils.convertPxToDp(context, page.width),
            Utils.convertPxToDp(context, page.height)
        )
    }

    private fun notifyFinished(action: () -> Unit) {
        // released is checked when the post runs, so a destroy between posting and running drops
        // the report.
        globalHandler.post {
            try {
                if (!released) {
                    action()
                }
            } catch (e: Throwable) {
                StabilityHelper.logException("[Automatically caught]", e)
            }
        }
    }

    private fun scheduleStepTimeout(timeoutMillis: Long, onTimeout: () -> Unit) {
        // Only one step timeout may be pending at a time.
        cancel(stepTimeout)
        val action = Runnable {
            try {
                onTimeout()
            } catch (e: Throwable) {
                StabilityHelper.logException("[Automatically caught]", e)
            }
        }
        globalHandler.postDelayed(action, timeoutMillis)
        stepTimeout = action
    }

    // Fails playback when the creative does not report AdPlaying after resumeAd.
    private fun scheduleResumeTimeout() {
        cancel(resumeTimeout)
        val action = Runnable {
            try {
                fail(
                    VpaidFailure.Step.PLAYBACK,
                    VpaidFailure.Reason.TIMEOUT,
                    "no AdPlaying after resumeAd"
                )
            } catch (e: Throwable) {
                StabilityHelper.logException("[Automatically caught]", e)
            }
        }
        globalHandler.postDelayed(action, RESUME_TIMEOUT_MS)
        resumeTimeout = action
    }

    // Reports a creative pause that lasts longer than CREATIVE_PAUSE_EXIT_MS;
    // the session itself is not ended here.
    private fun schedulePauseExit() {
        cancel(pauseExitTimeout)
        val action = Runnable {
            try {
                // The conditions are checked again when the timer fires, because the state may
                // have changed after it was armed.
                if (state == State.STARTED && creativePaused && !pausedBySdk &&
                    !videoCompleted
                ) {
                    listener.onCreativePauseTimeout()
                }
            } catch (e: Throwable) {
                StabilityHelper.logException("[Automatically caught]", e)
            }
        }
        globalHandler.postDelayed(action, CREATIVE_PAUSE_EXIT_MS)
        pauseExitTimeout = action
    }

    // A null timer is ignored; fields keep their Runnable after it runs, and removing one that
    // already ran does nothing.
    private fun cancel(scheduled: Runnable?) {
        scheduled?.let {
            globalHandler.removeCallbacks(it)
        }
    }

    // Each ending passes through here, so progress stops and the channel is finished along with
    // the timers.
    private fun cancelTimers() {
        cancel(stepTimeout)
        cancel(resumeTimeout)
        cancel(pauseExitTimeout)
        videoProgress.stop()
        channel.finish()
    }

    private data class SizeDp(
        val width: Int,
        val height: Int
    )

    companion object {
        const val VIEW_MODE_NORMAL = "normal"
        const val VIEW_MODE_FULLSCREEN = "fullscreen"

        /**
         * Per-step limits in milliseconds; each is armed by the step that starts the wait and
         * replaced by the next step.
         */
        const val LOAD_TIMEOUT_MS = 10_000L
        const val HANDSHAKE_TIMEOUT_MS = 2_000L
        const val INIT_TIMEOUT_MS = 10_000L
        const val START_TIMEOUT_MS = 5_000L
        const val VIDEO_START_TIMEOUT_MS = 5_000L

        /**
         * Stop, resume and pause-exit waits run on their own schedule; the stop wait shares the
         * step timeout slot, while resume and pause-exit have their own.
         */
        const val STOP_TIMEOUT_MS = 3_000L
        const val RESUME_TIMEOUT_MS = 3_000L
        const val CREATIVE_PAUSE_EXIT_MS = 5_000L
        private const val LOG_TAG = "VPAID"
    }
}
