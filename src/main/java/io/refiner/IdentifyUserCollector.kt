/*
 * Passes each identify-user state from Refiner's view model to IdentifyUserEmitter while the
 * calling coroutine collects.
 */
package io.refiner

@Suppress("UNUSED")
internal object IdentifyUserCollector {

    suspend fun collect() {
        Refiner.viewModel.identifyUserStateFlow.collect(IdentifyUserEmitter)
    }
}
