/*
 * Koin definition function that ignores its scope and parameters and returns the Context captured
 * at construction.
 */
package io.refiner

import android.content.Context
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

class ContextProvider(private val context: Context) : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder) = context
}
