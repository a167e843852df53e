/*
 * Koin definition function that ignores its scope and parameters and always returns the
 * AndroidLibraryInfo singleton.
 */
package io.refiner

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object AndroidLibraryInfoProvider : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder) = AndroidLibraryInfo
}
