/*
 * Koin definition function that builds a new RefinerSurveyFragment on each invocation, ignoring
 * its scope and parameters.
 */
package io.refiner

import io.refiner.ui.RefinerSurveyFragment
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object SurveyFragmentFactory : (Scope, ParametersHolder) -> Any {

    override fun invoke(scope: Scope, params: ParametersHolder) = RefinerSurveyFragment()
}
