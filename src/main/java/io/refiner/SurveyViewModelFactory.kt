package io.refiner

import io.refiner.ui.RefinerSurveyViewModel
import pq.a_2
import mq.a_2 as ParamsA

internal object SurveyViewModelFactory : (a_2, ParamsA) -> Any {

    /**
     * Nothing is cached here, so each call creates a new view model.
     */
    override fun invoke(scope: a_2, params: ParamsA) = RefinerSurveyViewModel()
}
