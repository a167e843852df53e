/*
 * Passes each track-screen state from Refiner's view model to TrackScreenEmitter while the calling
 * coroutine collects.
 */
package io.refiner

@Suppress("UNUSED")
internal object TrackScreenCollector {

    suspend fun collect() {
        Refiner.viewModel.trackScreenStateFlow.collect(TrackScreenEmitter)
    }
}
