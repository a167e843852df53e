package io.refiner

import org.koin.core.scope.Scope
import co.touchlab.kermit.Logger
import org.koin.core.parameter.ParametersHolder

internal object ValueProvider : (Scope, ParametersHolder) -> Any {
    /**
     * Ignores both arguments and returns the global Logger on every call.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = Logger
}
