/*
 * Emits each DataState from an identify-user request into the view model's identify state flow,
 * replacing its previous value.
 */
package io.refiner.ui

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState

import kotlinx.coroutines.flow.FlowCollector

class IdentifyUserEmitter(private val viewModel: RefinerSurveyViewModel) :
    FlowCollector<DataState<BaseResponse>> {

    override suspend fun emit(value: DataState<BaseResponse>) {
        viewModel._identifyUserStateFlow.value = value
    }
}
