/*
 * Suspends while collecting the view model's ping state flow into PingStateEmitter.
 */
package io.refiner

object PingStateCollector {
    suspend fun collect() {
        Refiner.viewModel.pingStateFlow.collect(PingStateEmitter)
    }
}
