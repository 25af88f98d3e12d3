package com.renlarix.sdk.vpaid

import android.content.Context
import android.os.Build
import com.renlarix.sdk.AdRendererConfig
import com.renlarix.sdk.AdRendererListener
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.config.ObservableConfigKey
import com.renlarix.sdk.exception.ExceptionHandlingStrategy
import com.renlarix.videoplayer.VideoPlayer
import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.VastLinear
import com.renlarix.videoplayer.model.VastMediaFile

/**
 * Plugs VPAID into the existing video player flow.
 *
 * @param context the context passed to the playback
 * @param config used for the VPAID switch
 * @param listener the host's ad renderer listener
 * @param host the rendering host
 * @param apiLevel Android API level; VPAID needs 24 or higher
 */
internal class VpaidController(
    private val context: Context,
    private val config: AdRendererConfig,
    private val listener: AdRendererListener,
    private val host: VpaidPlayback.Host,
    private val apiLevel: Int = Build.VERSION.SDK_INT,
) {

    /** Set once the listener returned by [wrap] finds a VPAID linear. */
    private var playback: VpaidPlayback? = null

    /** Set by [destroy]; stops a later VPAID linear from starting playback. */
    private var destroyed = false

    /** Runs [action] on the playback; false when there is none. */
    private inline fun handle(action: (VpaidPlayback) -> Unit): Boolean = playback?.also(action) != null

    /** Tear down the VPAID player */
    fun destroy() {
        // Set before teardown so a VPAID linear reported later cannot start a new playback.
        destroyed = true
        playback?.destroy()
        // Cleared so the forwarding methods return false, or null for onCloseRequested, after
        // destroy.
        playback = null
    }

    /** Forwards app pause to the playback. */
    fun onAppPause(): Boolean = handle { it.onAppPause() }

    /** Forwards app resume to the playback. */
    fun onAppResume(): Boolean = handle { it.onAppResume() }

    /** Forwards a close request; null when there is no playback. */
    fun onCloseRequested(): Boolean? = playback?.onCloseRequested()

    /** Renders the playback. */
    fun render(): Boolean = handle { it.render() }

    /** Forwards the mute state; true when a playback exists. */
    fun setMuted(muted: Boolean): Boolean = handle { it.setMuted(muted) }

    /**
     * Wraps [listener] so a VPAID linear starts a [VpaidPlayback].
     * Returns [listener] unchanged when VPAID is off.
     */
    fun wrap(player: VideoPlayer, listener: VideoPlayer.LoadListener): VideoPlayer.LoadListener {
        // If VPAID is not allowed or the API level is below 24 (N), the listener is returned
        // unwrapped and no playback can start from this controller.
        if (!config.vpaidAllowed || apiLevel < Build.VERSION_CODES.N) {
            return listener
        }
        // VPAID stays on unless the observable config exists and sets VPAID_ENABLED to false; a
        // null config counts as enabled.
        val configEnabled = config.observableConfig
            ?.getBooleanValue(ObservableConfigKey.VPAID_ENABLED, true)
            ?: true
        if (!configEnabled) {
            return listener
        }

        return object : VideoPlayer.VpaidLoadListener {

            override fun onVideoLoaded() = listener.onVideoLoaded()

            override fun onError(error: VastError?) = listener.onError(error)

            override fun onVpaidLinearFound(mediaFile: VastMediaFile, linear: VastLinear) {
                val strategy = ExceptionHandlingStrategy.LogAndIgnore
                try {
                    // Only the first VPAID linear starts a playback. Later ones, and any that
                    // arrive after destroy, are ignored.
                    if (playback != null || destroyed) return
                    // If start throws, playback stays null. The error is logged, and a later
                    // linear may try again.
                    playback = VpaidPlayback.start(
                        context,
                        config,
                        this@VpaidController.listener,
                        host,
                        player,
                        mediaFile,
                        linear
                    )
                } catch (e: Throwable) {
                    when (strategy) {
                        ExceptionHandlingStrategy.LogAndIgnore ->
                            StabilityHelper.logException("[Automatically caught]", e)
                        ExceptionHandlingStrategy.Ignore -> Unit
                    }
                }
            }
        }
    }
}
