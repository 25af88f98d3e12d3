/*
 * Stateless singleton callback taking no arguments; invoking it has no effect.
 */
package com.renlarix.videoplayer

internal object IconClickNoOp : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
