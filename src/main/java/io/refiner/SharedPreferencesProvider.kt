/*
 * Koin definition that obtains SharedPreferences through Refiner.getSharedPreferences, using the
 * Context held at construction and ignoring its scope and parameters.
 */
package io.refiner

import android.content.Context
import android.content.SharedPreferences
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

class SharedPreferencesProvider(private val context: Context) : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): SharedPreferences = Refiner.getSharedPreferences(context)
}
