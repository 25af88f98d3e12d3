/*
 * Public singleton no-argument callback that performs no action when invoked.
 */
package com.renlarix.videoplayer

object VpaidClickThroughNoOp : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
