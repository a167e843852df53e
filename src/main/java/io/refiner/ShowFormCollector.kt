/*
 * Passes each show-form state from Refiner's view model to ShowFormEmitter while the calling
 * coroutine collects.
 */
package io.refiner

@Suppress("UNUSED")
internal object ShowFormCollector {

    suspend fun collect() {
        Refiner.viewModel.showFormStateFlow.collect(ShowFormEmitter)
    }
}
