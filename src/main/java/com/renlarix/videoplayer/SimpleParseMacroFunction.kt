/*
 * Adapts a VastEventTracker into a String-to-String function by delegating each call to its
 * simpleParseMacro.
 */
package com.renlarix.videoplayer

import com.renlarix.videoplayer.tracking.VastEventTracker

internal class SimpleParseMacroFunction(
    private val tracker: VastEventTracker
) : (String) -> String {

    override fun invoke(p1: String): String {
        return tracker.simpleParseMacro(p1)
    }
}
