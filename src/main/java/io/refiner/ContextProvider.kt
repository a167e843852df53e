package io.refiner

import android.content.Context
import org.koin.core.scope.Scope as a_2
import org.koin.core.parameter.ParametersHolder as ParamsA

class ContextProvider(private val context: Context) : (a_2, ParamsA) -> Any {
    /**
     * Ignores scope and params and returns the Context given at construction.
     */
    override fun invoke(scope: a_2, params: ParamsA) = context
}
