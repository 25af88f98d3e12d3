/*
 * Holds one exit entry's time, importance, reason, process name and an on-demand function that
 * reads the main thread stack.
 */
package com.ironsource

internal data class AnrExitRecord(
    val timestampMillis: Long,
    val importance: Int,
    val description: String,
    val reason: Int,
    val isAnrReason: Boolean,
    val processName: String,
    val readMainThreadStack: () -> String
) {
    // Records compare by identity, not by content
    override fun equals(other: Any?): Boolean = this === other

    /**
     * Identity hash keeps hashCode consistent with the identity equals.
     */
    override fun hashCode(): Int = System.identityHashCode(this)
}
