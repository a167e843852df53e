/*
 * Passes each ping state value to Refiner's check for available surveys.
 */
package io.refiner

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import kotlinx.coroutines.flow.FlowCollector

object PingStateEmitter : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Only the DataState type is checked at runtime, not its BaseResponse argument.
        val dataState = value as DataState<BaseResponse>
        Refiner.checkAvailableSurvey(dataState)
    }
}
