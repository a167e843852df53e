package io.refiner

import org.koin.core.scope.Scope as a_2
import co.touchlab.kermit.Logger
import org.koin.core.parameter.ParametersHolder as ParamsA

internal object ValueProvider : (a_2, ParamsA) -> Any {
    /**
     * Ignores both arguments and returns the global Logger on every call.
     */
    override fun invoke(scope: a_2, params: ParamsA) = Logger
}
