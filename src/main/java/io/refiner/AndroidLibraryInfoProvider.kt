package io.refiner

import org.koin.core.scope.Scope as a_2
import org.koin.core.parameter.ParametersHolder as ParamsA

internal object AndroidLibraryInfoProvider : (a_2, ParamsA) -> Any {
    /**
     * Ignores scope and params and returns the same AndroidLibraryInfo object.
     */
    override fun invoke(scope: a_2, params: ParamsA) = AndroidLibraryInfo
}
