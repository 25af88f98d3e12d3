/*
 * Wraps a media-file listener so each invocation calls it with null.
 */
package com.renlarix.videoplayer

internal class SelectFailureCallback(
    private val selectMediaFileListener: (MediaFile?) -> Unit
) : () -> Unit {
    override fun invoke() {
        selectMediaFileListener(null)
    }
}
