package io.refiner

import android.content.Context
import android.content.SharedPreferences
import org.koin.core.scope.Scope as a_2
import org.koin.core.parameter.ParametersHolder as ParamsA

class SharedPreferencesProvider(private val context: Context) : (a_2, ParamsA) -> Any {
    /**
     * Calls Refiner.getSharedPreferences with the stored context on every invocation.
     */
    override fun invoke(scope: a_2, params: ParamsA): SharedPreferences = Refiner.getSharedPreferences(context)
}
