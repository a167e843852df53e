package io.refiner

import io.refiner.ui.RefinerSurveyFragment
import org.koin.core.scope.Scope as a_2
import org.koin.core.parameter.ParametersHolder as ParamsA

internal object SurveyFragmentFactory : (a_2, ParamsA) -> Any {

    /**
     * Nothing is cached here, so each call creates a new fragment.
     */
    override fun invoke(scope: a_2, params: ParamsA) = RefinerSurveyFragment()
}
