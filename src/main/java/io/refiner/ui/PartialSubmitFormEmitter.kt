/*
 * Emits each DataState from a partial form submission into the view model's partial-submit state
 * flow, replacing its previous value.
 */
package io.refiner.ui

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState

import kotlinx.coroutines.flow.FlowCollector

class PartialSubmitFormEmitter(private val viewModel: RefinerSurveyViewModel) :
    FlowCollector<DataState<BaseResponse>> {

    override suspend fun emit(value: DataState<BaseResponse>) {
        viewModel._partialSubmitFormStateFlow.value = value
    }
}
