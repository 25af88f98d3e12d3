package com.renlarix.sdk.vpaid

import com.renlarix.sdk.helpers.sanitizeLogValue
import com.renlarix.sdk.internal.RtbLossReason

/**
 * A VPAID rendering attempt failed.
 *
 * [step] = the stage that failed (e.g. "load", "handshake", ...)
 * [reason] = what happened (ad error, timeout, stalled, ...)
 * [detail] = optional extra context
 */
internal data class VpaidFailure(
    val step: Step,
    val reason: Reason,
    val detail: String? = null,
) {
    /**
     * The value strings appear in message, so changing them changes the log output.
     */
    enum class Step(val value: String) {
        LOAD("load"),
        HANDSHAKE("handshake"),
        INIT("init"),
        START("start"),
        PLAYBACK("playback"),
    }

    enum class Reason(val value: String) {
        TIMEOUT("timeout"),
        LOAD_FAILURE("load_failure"),
        VERSION("version"),
        AD_ERROR("ad_error"),
        STALL("stall"),
        WEBVIEW_GONE("webview_gone"),
    }

    /**
     * Log line describing the failure, with [detail] sanitized and cut to [MAX_DETAIL_LENGTH].
     */
    val message: String
        get() {
            val base = "VPAID 901 step=${step.value} reason=${reason.value}"
            if (detail == null) {
                return base
            }
            return "$base detail=\"${sanitizeLogValue(detail, MAX_DETAIL_LENGTH)}\""
        }

    /**
     * The RTB loss reason for this failure.
     */
    val lossReason: RtbLossReason
        get() = when {
            // The first match wins, so WEBVIEW_GONE maps to INTERNAL_ERROR at any step.
            reason == Reason.WEBVIEW_GONE -> RtbLossReason.INTERNAL_ERROR
            // A TIMEOUT during PLAYBACK falls through to CREATIVE_GENERAL, while a TIMEOUT at
            // HANDSHAKE maps to ASSET_LOAD_TIMEOUT.
            reason == Reason.TIMEOUT && step != Step.PLAYBACK ->
                RtbLossReason.ASSET_LOAD_TIMEOUT
            reason == Reason.LOAD_FAILURE -> RtbLossReason.MEDIA_FILE_NOT_FOUND
            // Any other reason at HANDSHAKE, such as AD_ERROR or STALL, maps here.
            reason == Reason.VERSION || step == Step.HANDSHAKE ->
                RtbLossReason.UNSUPPORTED_MEDIA_FILE
            else -> RtbLossReason.CREATIVE_GENERAL
        }

    companion object {
        const val MAX_DETAIL_LENGTH = 200
    }
}
