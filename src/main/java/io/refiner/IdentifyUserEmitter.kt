/*
 * Flow collector for identify-user results that passes every received DataState unchanged to
 * Refiner.checkAvailableSurvey, sharing that handler with the other emitters.
 */
package io.refiner

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import kotlinx.coroutines.flow.FlowCollector

internal object IdentifyUserEmitter : FlowCollector<DataState<BaseResponse>> {
    override suspend fun emit(value: DataState<BaseResponse>) {
        Refiner.checkAvailableSurvey(value)
    }
}
