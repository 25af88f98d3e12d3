/*
 * Immutable mute snapshot; defaults to unmuted with APP_USER as source.
 */
package com.renlarix.sdk.state.mute

data class AdMutedState(
    val muted: Boolean = false,
    val source: AdMutedStateSource = AdMutedStateSource.APP_USER
)
