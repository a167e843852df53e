/*
 * Koin definition that copies the caller-facing RefinerConfigs into the shared-module model of the
 * same name, building a new object per invocation.
 */
package io.refiner

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

class RefinerConfigsProvider(val configs: RefinerConfigs) : (Scope, ParametersHolder) -> Any {
    /**
     * Fully qualified because this package's RefinerConfigs has the same simple name.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any = io.refiner.shared.model.RefinerConfigs(
        configs.projectId,
        configs.enableDebugMode
    )
}
