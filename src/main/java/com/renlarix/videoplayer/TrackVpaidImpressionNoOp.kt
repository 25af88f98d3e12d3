/*
 * Public singleton zero-argument callback whose invoke body is empty.
 */
package com.renlarix.videoplayer

object TrackVpaidImpressionNoOp : () -> Unit {
    override fun invoke() {
    }
}
