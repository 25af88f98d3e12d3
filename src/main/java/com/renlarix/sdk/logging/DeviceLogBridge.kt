/*
 * Forwards each captured log entry to one optional listener and swallows anything the listener
 * throws, so logging never fails the code that logs. With the strategy fixed at Ignore, the caught
 * error is discarded.
 */
package com.renlarix.sdk.logging

import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy

object DeviceLogBridge {

    /**
     * Volatile so that a listener set on one thread is seen by threads calling captureLog.
     */
    @Volatile
    private var listener: DeviceLogListener? = null

    fun setListener(listener: DeviceLogListener?) {
        this.listener = listener
    }

    fun captureLog(level: LogLevel, message: String, tag: String?) {
        val strategy = ExceptionHandlingStrategy.Ignore
        try {
            listener?.onLogCaptured(level, message, tag)
        } catch (e: Throwable) {
            // Errors thrown by the listener must never reach the caller
            when (strategy) {
                ExceptionHandlingStrategy.Ignore -> Unit
                else -> StabilityHelper.logException("[Automatically caught]", e)
            }
        }
    }
}
