/*
 * Koin definition function that builds a new RefinerSurveyViewModel on each invocation, ignoring
 * its scope and parameters.
 */
package io.refiner

import io.refiner.ui.RefinerSurveyViewModel
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object SurveyViewModelFactory : (Scope, ParametersHolder) -> Any {

    override fun invoke(scope: Scope, params: ParametersHolder) = RefinerSurveyViewModel()
}
