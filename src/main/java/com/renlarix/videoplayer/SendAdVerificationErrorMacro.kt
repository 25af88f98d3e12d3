/*
 * Turns a fixed verification error into a function from VastError to the string form of that
 * error's code.
 */
package com.renlarix.videoplayer

import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.VastVerificationError

internal class SendAdVerificationErrorMacro(
    private val error: VastVerificationError
) : (VastError) -> String {
    /**
     * The argument is ignored, so every VastError yields the same string.
     */
    override fun invoke(e: VastError): String {
        return "${error.errorCode}"
    }
}
