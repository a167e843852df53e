/*
 * Passes each track-event state from Refiner's view model to TrackEventEmitter while the calling
 * coroutine collects.
 */
package io.refiner

@Suppress("UNUSED")
internal object TrackEventCollector {

    suspend fun collect() {
        Refiner.viewModel.trackEventStateFlow.collect(TrackEventEmitter)
    }
}
