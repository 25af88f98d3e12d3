/*
 * Holds the current mute state and pushes each new value to registered observers.
 */
package com.renlarix.sdk.state.mute

class AdMuteStateManager {

    private var _state = AdMutedState()
    val state: AdMutedState
        get() = _state

    private val observers: MutableList<AdMuteStateObserver> = mutableListOf()

    fun addObserver(observer: AdMuteStateObserver) = observers.add(observer)
    fun removeObserver(observer: AdMuteStateObserver) = observers.remove(observer)

    /**
     * Runs transform on the current state, stores it, then notifies every observer, even if
     * unchanged.
     */
    fun update(transform: AdMutedState.() -> AdMutedState) {
        _state = _state.transform()
        observers.forEach { it.onMuteStateChanged(_state) }
    }
}
