/*
 * Emits each DataState from a track-screen request into the view model's track-screen state flow,
 * replacing its previous value.
 */
package io.refiner.ui

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState

import kotlinx.coroutines.flow.FlowCollector

class TrackScreenEmitter(private val viewModel: RefinerSurveyViewModel) :
    FlowCollector<DataState<BaseResponse>> {

    override suspend fun emit(value: DataState<BaseResponse>) {
        viewModel._trackScreenStateFlow.value = value
    }
}
