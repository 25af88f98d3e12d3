package com.renlarix.videoplayer.endcard

import com.renlarix.sdk.concurrency.Schedulers
import com.renlarix.sdk.concurrency.runOnScheduler
import com.renlarix.sdk.rx.Flow
import com.renlarix.sdk.rx.FlowCollector
import kotlin.jvm.internal.Lambda

// Runs the collection of the upstream flow on the given scheduler.
class EmitOnScheduler(
    private val transformOnThread: Flow<String>,
    private val scheduler: Schedulers
) : Lambda<Unit>(1), (FlowCollector<String>) -> Unit {
    override fun invoke(collector: FlowCollector<String>) {
        // Each call schedules a new task that holds this wrapper, with its upstream flow, and the
        // downstream collector.
        scheduler.runOnScheduler(EmitOnTask(this, collector))
    }
}
