/*
 * Emits each DataState from a full form submission into the view model's submit state flow,
 * replacing its previous value.
 */
package io.refiner.ui

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState

import kotlinx.coroutines.flow.FlowCollector

class SubmitFormEmitter(private val viewModel: RefinerSurveyViewModel) :
    FlowCollector<DataState<BaseResponse>> {

    override suspend fun emit(value: DataState<BaseResponse>) {
        viewModel._submitFormStateFlow.value = value
    }
}
