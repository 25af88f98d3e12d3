package com.renlarix.sdk.vpaid

import android.os.SystemClock
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.concurrency.globalHandler
import com.renlarix.sdk.exception.ExceptionHandlingStrategy

/**
 * Turns the remaining time a VPAID creative reports into ad progress.
 *
 * The creative is asked how much time is left once every [TICKS_PER_READ] ticks while the ad plays.
 * A creative whose answer stops changing, or that runs past the hard cap, is reported as stalled.
 */
internal class VpaidVideoProgress(
    /** The VAST ad duration, if known. */
    private val vastDurationMillis: Long?,
    private val events: Events,
) {
    interface Events {
        val isActive: Boolean
        fun onPlaybackTime(playedMillis: Long)
        fun onProgress(elapsedMillis: Long, durationMillis: Long)
        /** `null` for a creative whose remaining time stopped changing, a reason otherwise. */
        fun onStall(reason: String?)
        /**
         * A null answer counts as an unchanged read.
         */
        fun readRemainingTime(callback: (seconds: Double?) -> Unit)
    }

    /** The creative's own duration, preferred over the VAST one. */
    var creativeDurationMillis: Long? = null

    private var paused = false

    fun setPaused(paused: Boolean) {
        this.paused = paused
        updateClock()
    }

    /**
     * This is non-null while a tick is posted, and the clock runs only then.
     */
    private var tick: Runnable? = null
    private var ticksSinceRead = 0
    /** Reads in a row that brought no new remaining time. */
    private var unchangedReads = 0
    private var lastRemainingSeconds: Double? = null
    /**
     * This stays null until the first accepted remaining time.
     */
    private var progressedMillis: Long? = null

    private var playedMillis = 0L
    private var playingSince: Long? = null

    /**
     * The duration progress runs to: the creative's own one when it has given one, else the VAST one.
     */
    private fun durationMillis(): Long? {
        val creative = creativeDurationMillis
        // Only the VAST duration has to be above zero. A creative duration is used as given.
        if (creative == null) {
            val vast = vastDurationMillis
            return if (vast != null && vast > 0) vast else null
        }
        return creative
    }

    /**
     * The hard cap: the VAST duration, else the creative's one capped at [MAX_DURATION_MS], plus a margin.
     */
    private fun hardCapMillis(): Long =
        (vastDurationMillis?.takeIf { it > 0 } ?: creativeDurationMillis?.coerceAtMost(MAX_DURATION_MS) ?: MAX_DURATION_MS) + HARD_CAP_MARGIN_MS

    private fun hardCapReached(playingMillis: Long): Boolean {
        val cap = hardCapMillis()
        val played = progressedMillis
        // Once progress is known, a 35000 ms cap allows up to 105000 ms of playing time.
        return if (played != null) played > cap || playingMillis > cap * SLOW_PLAYBACK_CAP_FACTOR else playingMillis > cap
    }

    fun start() {
        // The tick is scheduled first so that updateClock sees it and starts the clock.
        scheduleTick()
        updateClock()
    }

    fun stop() {
        tick?.let { globalHandler.removeCallbacks(it) }
        // The tick is cleared before updateClock so that the clock stops.
        tick = null
        updateClock()
    }

    fun complete() {
        stop()
        // On completion the full duration is reported as elapsed.
        durationMillis()?.let { events.onProgress(it, it) }
    }

    /** [STALL_READS] reads in a row without a new remaining time are a stall. */
    private fun onRemainingTime(remainingSeconds: Double?) {
        // A negative answer is ignored and does not count as an unchanged read.
        if (remainingSeconds != null && remainingSeconds < 0) return
        if (remainingSeconds == null || remainingSeconds == lastRemainingSeconds) {
            // At 4 ticks of 250 ms per read, 10 reads come to about 10 s of playing.
            if (++unchangedReads >= STALL_READS) events.onStall(reason = null)
            return
        }
        unchangedReads = 0
        // This runs before lastRemainingSeconds is updated, because it needs the previous value.
        trackProgress(remainingSeconds)
        lastRemainingSeconds = remainingSeconds
        if (hardCapReached(playingMillis())) return events.onStall("hard cap")
        // For example, a 30000 ms duration with 12.5 s remaining gives 17500 ms. A remaining time
        // above the duration gives 0.
        durationMillis()?.let { events.onProgress((it - remainingSeconds * 1000).toLong().coerceAtLeast(0L), it) }
    }

    /** Adds the drop in remaining time to the progressed time; the first read starts it at the played time. */
    private fun trackProgress(remainingSeconds: Double) {
        val previous = lastRemainingSeconds
        var progressed = progressedMillis
        if (previous != null && progressed != null) {
            // A rise in the remaining time adds nothing.
            if (remainingSeconds < previous) progressed += ((previous - remainingSeconds) * 1000).toLong()
        } else {
            progressed = playingMillis()
        }
        progressedMillis = progressed
    }

    private fun onTick() {
        // Returning without rescheduling ends the ticking.
        if (!events.isActive) return
        val playingMillis = playingMillis()
        if (hardCapReached(playingMillis)) return events.onStall("hard cap")

        // Not playing, e.g. paused: keep ticking without reading.
        if (playingSince == null) return scheduleTick()
        events.onPlaybackTime(playingMillis)

        ticksSinceRead++
        if (ticksSinceRead < TICKS_PER_READ) return scheduleTick()
        ticksSinceRead = 0
        // No tick is posted while a read is outstanding; the next one is posted from the callback.
        events.readRemainingTime {
            if (events.isActive) {
                onRemainingTime(it)
                if (events.isActive) scheduleTick()
            }
        }
    }

    /**
     * Played time from the monotonic clock, not from the scheduled ticks.
     */
    private fun playingMillis(): Long = playedMillis + (playingSince?.let { SystemClock.uptimeMillis() - it } ?: 0)

    private fun scheduleTick() {
        val tick = Runnable {
            val strategy = ExceptionHandlingStrategy.LogAndIgnore
            try {
                onTick()
            } catch (e: Throwable) {
                when (strategy) {
                    ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException("[Automatically caught]", e)
                    ExceptionHandlingStrategy.Ignore -> Unit
                }
            }
        }
        globalHandler.postDelayed(tick, PLAYBACK_TICK_MS)
        this.tick = tick
    }

    private fun updateClock() {
        // The clock runs while a tick is scheduled and playback is not paused.
        val now = SystemClock.uptimeMillis()
        // The current run is added to the played time before the clock restarts or stops.
        playingSince?.let { playedMillis += now - it }
        playingSince = if (tick != null && !paused) now else null
    }

    companion object {
        const val PLAYBACK_TICK_MS = 250L

        /** The duration assumed for the hard cap when none is known. */
        const val MAX_DURATION_MS = 2 * 60 * 1000L

        /** Margin over the ad duration before the hard cap. */
        const val HARD_CAP_MARGIN_MS = 5000L

        /** How many hard caps of playing time are allowed once the creative has reported progress. */
        const val SLOW_PLAYBACK_CAP_FACTOR = 3

        /** Reads without a new remaining time before a stall. */
        const val STALL_READS = 10

        /** Ticks between reads of the remaining time. */
        const val TICKS_PER_READ = 4
    }
}
