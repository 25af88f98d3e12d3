/*
 * Starts the RenlaRix SDK once at a time per app key and passes the result to every caller waiting
 * on that key. The state for each key in sdkStates moves from IDLE to INITIALIZING and then to
 * INITIALIZED or FAILED. Waiting callbacks collect in awaitingInitListeners until the SDK listener
 * removes that key's list and invokes each entry. A multi-key entry point chains initSdk calls so
 * that each key starts only after the previous one reports.
 */
package com.google.ads.mediation.renlarix

import android.content.Context
import com.renlarix.sdk.RenlaRix
import com.renlarix.sdk.RenlaRixSettings
import com.renlarix.sdk.SdkInitListener

internal class RenlaRixHelper {

    companion object {

        const val PARAM_NAME_INITIALLY_MUTED = "initiallyMuted"
        const val PARAM_NAME_APP_KEY = "appKey"
        const val PARAM_NAME_PLACEMENT_ID = "placementId"

        /**
         * Absent entries are read as IDLE, and FAILED keys are retried on the next initSdk call.
         */
        private val sdkStates = mutableMapOf<String, SdkInitState>()
        private fun getInitState(appKey: String) = sdkStates[appKey]
        private fun setInitState(appKey: String, initState: SdkInitState) = run {
            val result = initState
            sdkStates[appKey] = result
            result
        }

        internal val awaitingInitListeners = mutableMapOf<String, MutableList<(Boolean) -> Unit>>()

        @JvmStatic
        fun initSdk(
            context: Context,
            appKey: String,
            completeAction: (Boolean) -> Unit,
        ) {
            val initState = getInitState(appKey) ?: SdkInitState.IDLE
            // An initialized key answers true synchronously and adds nothing to the queue.
            if (initState == SdkInitState.INITIALIZED) {
                completeAction(true)
                return
            }

            // The listener is queued before init starts, so a callback that arrives during
            // RenlaRix.init still reaches it. Calls made while INITIALIZING only queue and start
            // no second init.
            if (awaitingInitListeners[appKey] == null) {
                awaitingInitListeners[appKey] = mutableListOf()
            }
            awaitingInitListeners[appKey]?.add(completeAction)

            if (initState == SdkInitState.IDLE || initState == SdkInitState.FAILED) {
                setInitState(appKey, SdkInitState.INITIALIZING)
                // The adapter name and the same version string that adapterVersionInfo parses are
                // reported to the SDK before each init.
                RenlaRixSettings.setSdkAdapter("admob_custom", "1.13.1.0")
                RenlaRix.init(context, appKey, object : SdkInitListener {
                    override fun onInitError() {
                        setInitState(appKey, SdkInitState.FAILED)
                        synchronized(this@Companion) {
                            // The list is removed before any callback runs, so a listener that
                            // calls initSdk again for this key after FAILED starts a fresh list
                            // and a new init instead of being lost with this one.
                            awaitingInitListeners.remove(appKey)?.let { listeners ->
                                listeners.forEach { listener ->
                                    listener.invoke(false)
                                }
                            }
                        }
                    }

                    override fun onInitSuccess() {
                        setInitState(appKey, SdkInitState.INITIALIZED)
                        synchronized(this@Companion) {
                            awaitingInitListeners.remove(appKey)?.let { listeners ->
                                listeners.forEach { listener ->
                                    listener.invoke(true)
                                }
                            }
                        }
                    }
                })
            }
        }

        fun initSdkWithMultipleAppKeys(context: Context, appKeys: Set<String>, completeAction: (Boolean) -> Unit) {
            if (appKeys.isEmpty()) {
                completeAction(false)
                return
            }
            val iterator = appKeys.iterator()

            var count = 0
            var success = false

            // Initializes the app keys one after another; succeeds if any of them succeeded
            fun appKeyCompleteAction(appKeysSdkCompleteSuccess: Boolean) {
                count++
                if (appKeysSdkCompleteSuccess) success = true

                // With keys {a, b}: a fails (count 1, success false), so b is started; b succeeds
                // (count 2) and completeAction gets true, so one success among all keys is enough.
                if (count >= appKeys.size || !iterator.hasNext()) {
                    completeAction(success)
                } else {
                    val nextAppKey = iterator.next()
                    initSdk(context, nextAppKey) { sdkCompleteSuccess ->
                        appKeyCompleteAction(sdkCompleteSuccess)
                    }
                }
            }

            val appKey = iterator.next()
            // Only the first key starts here; each later key starts from within the previous key's
            // callback, so their inits never overlap.
            initSdk(context, appKey) { success -> appKeyCompleteAction(success) }

        }
    }
}
