/*
 * Emits each DataState from a mark-form-as-shown request into the view model's matching state
 * flow, replacing its previous value.
 */
package io.refiner.ui

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState

import kotlinx.coroutines.flow.FlowCollector

class MarkFormAsShownEmitter(private val viewModel: RefinerSurveyViewModel) :
    FlowCollector<DataState<BaseResponse>> {

    override suspend fun emit(value: DataState<BaseResponse>) {
        viewModel._markFormAsShownStateFlow.value = value
    }
}
