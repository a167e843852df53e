/*
 * Emits each DataState from a show-form request into the view model's show-form state flow,
 * replacing its previous value.
 */
package io.refiner.ui

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState

import kotlinx.coroutines.flow.FlowCollector

class ShowFormEmitter(private val viewModel: RefinerSurveyViewModel) :
    FlowCollector<DataState<BaseResponse>> {

    override suspend fun emit(value: DataState<BaseResponse>) {
        viewModel._showFormStateFlow.value = value
    }
}
