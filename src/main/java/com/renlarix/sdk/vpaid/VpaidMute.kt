package com.renlarix.sdk.vpaid

/**
 * The creative mute, derived from the volume the creative reports to the SDK.
 *
 * The mute and the volume are kept separately: the real volume follows in
 * [onCreativeVolume], and the SDK only sets it to mute the creative and to restore it.
 *
 * When the SDK needs the creative muted it can only send `setAdVolume(0)`, and a 0 volume is also how
 * a creative mutes itself. A creative that reports an audible volume while an SDK mute holds a saved
 * volume and is on screen is taken as unmuting itself, which lifts the SDK mute.
 */
internal class VpaidMute(private val output: Output) {
    interface Output {
        /** Whether the ad volume can be changed now. */
        val canApply: Boolean
        fun readAdVolume(callback: (Double?) -> Unit)
        fun setAdVolume(volume: Double)
        /** Whether playback has started. */
        fun isPlaying(): Boolean
        fun onVolumeChanged(volume: Double)
        fun onMuteChanged(muted: Boolean)
        fun onCreativeMuteChanged(muted: Boolean)
    }

    private var sdkMuted = false
    /** Whether the publisher wants the creative muted. */
    private var mutedByPublisher = false
    private var volumeBeforeMute: Double? = null
    private var lastVolume: Double? = null
    /** The last volume above zero the creative reported, what a publisher unmute restores when there is no volume saved for a mute. */
    private var lastAudibleVolume: Double? = null

    /** Whether the creative is off screen, which mutes it. */
    private var offScreen = false

    fun setOffScreen(offScreen: Boolean) {
        this.offScreen = offScreen
        apply()
    }

    /**
     * Brings the creative to whether anything wants it muted.
     */
    fun apply() {
        // When the ad volume cannot be changed yet, the state is left as it is, so a later call
        // still applies the change.
        if (!output.canApply) return
        val needed = mutedByPublisher || offScreen
        // Returning here keeps repeated calls from sending setAdVolume again.
        if (needed == sdkMuted) return
        // This is set before muteCreative so that its read callback sees the mute and saves the
        // volume.
        sdkMuted = needed
        if (needed) muteCreative() else restoreCreativeVolume()
    }

    /**
     * The creative reported a volume.
     *
     * While the SDK holds the creative muted a volume report is ignored, unless the creative
     * unmutes itself, which lifts the SDK mute.
     */
    fun onCreativeVolume(volume: Double) {
        // A volume outside 0..1 is dropped entirely and changes no state.
        if (validVolume(volume) == null) return
        if (sdkMuted) {
            if (!creativeUnmutesItself(volume)) return
            // Clearing the mute here lets this same report pass on below as an unmute.
            liftSdkMute()
        }
        val previous = lastVolume
        lastVolume = volume
        if (volume > MUTED) lastAudibleVolume = volume
        // The first report only records the volume and reports nothing.
        if (previous == null || previous == volume) return
        output.onVolumeChanged(volume)
        if (previous > MUTED && volume == MUTED) {
            reportCreativeMute(muted = true)
        } else if (previous == MUTED && volume > MUTED) {
            reportCreativeMute(muted = false)
        }
    }

    /**
     * Seeds the tracked volume before the creative reported one; does nothing once a volume is known.
     */
    fun seedVolume(creativeVolume: Double?) {
        if (lastVolume != null) return
        lastVolume = creativeVolume?.let { validVolume(it) }
        // A seed of zero or null keeps the earlier audible volume.
        lastAudibleVolume = lastVolume?.takeIf { it > MUTED } ?: lastAudibleVolume
    }

    /**
     * What the creative is started at: zero while the SDK holds it muted, else the creative's own
     * volume, the last one seen or full volume.
     */
    fun startVolume(creativeVolume: Double?): Double {
        if (sdkMuted) return MUTED
        return creativeVolume?.let { validVolume(it) } ?: lastVolume ?: FULL_VOLUME
    }

    fun setPublisherMuted(muted: Boolean) {
        if (muted == mutedByPublisher) return
        // Read the audible state before the mute is applied.
        val changedAudibleVolume = (lastVolume ?: FULL_VOLUME) > MUTED
        mutedByPublisher = muted
        // On a publisher unmute, a saved volume of zero is replaced by the last audible one.
        if (!muted && sdkMuted) {
            // For example, with a saved 0 and a last audible 0.6, the volume is restored to 0.6.
            volumeBeforeMute = volumeBeforeMute?.takeIf { it > MUTED } ?: lastAudibleVolume ?: FULL_VOLUME
        }
        apply()
        reportPublisherMute(muted, changedAudibleVolume)
    }

    /** Ends the SDK mute when the creative unmutes itself. */
    private fun liftSdkMute() {
        sdkMuted = false
        // The publisher mute is dropped as well, because the creative has unmuted itself.
        mutedByPublisher = false
        volumeBeforeMute = null
        // Starting from zero, the report that lifted the mute is reported as a volume change and an unmute.
        lastVolume = MUTED
    }

    /** Reports a publisher mute change while playing; a mute is only reported when the creative was audible. */
    private fun reportPublisherMute(muted: Boolean, changedAudibleVolume: Boolean) {
        if (!output.isPlaying() || (muted && !changedAudibleVolume)) return
        val target = if (muted) MUTED else volumeBeforeMute ?: lastVolume ?: FULL_VOLUME
        // An unmute to a zero volume is not reported.
        if (muted || target > MUTED) {
            output.onVolumeChanged(target.coerceIn(MUTED, FULL_VOLUME))
            output.onMuteChanged(muted)
        }
    }

    /** Saves the creative's current volume for the restore, then sets it to zero. */
    private fun muteCreative() {
        // The read may answer after the setAdVolume(0) below. If it answers after an unmute,
        // nothing is saved.
        output.readAdVolume { current ->
            // Only the first read under a mute is saved.
            if (sdkMuted && volumeBeforeMute == null) {
                volumeBeforeMute = current?.let { validVolume(it) } ?: lastVolume ?: FULL_VOLUME
            }
        }
        output.setAdVolume(MUTED)
    }

    private fun restoreCreativeVolume() {
        val restored = volumeBeforeMute ?: lastVolume ?: FULL_VOLUME
        volumeBeforeMute = null
        // Later creative reports are compared against the restored volume.
        lastVolume = restored
        output.setAdVolume(restored)
    }

    private fun reportCreativeMute(muted: Boolean) {
        output.onMuteChanged(muted)
        output.onCreativeMuteChanged(muted)
    }

    /**
     * An audible volume while a volume is saved for an SDK mute and the creative is on screen.
     */
    private fun creativeUnmutesItself(volume: Double): Boolean =
        volume > MUTED && volumeBeforeMute != null && !offScreen

    /** The volume, or null when it is outside 0..1. */
    private fun validVolume(volume: Double) = volume.takeIf { it in MUTED..FULL_VOLUME }

    companion object {
        private const val MUTED = 0.0
        private const val FULL_VOLUME = 1.0
    }
}
