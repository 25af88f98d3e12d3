/*
 * Telemetry action for video streaming; all fields come from the constructor except category,
 * fixed to video_streaming.
 */
package com.renlarix.sdk.telemetry

data class VideoStreamingEvent(
    override val message: String,
    override val logExtraMessage: String,
    override val enabledBreadcrumbSending: Boolean,
    override val includeInLogsPrinting: Boolean,
    override val includeImplicitParamsInLogs: Boolean,
) : TelemetryActionType {

    override val category = "video_streaming"
}
