package io.refiner

import org.koin.core.scope.Scope as a_2
import org.koin.core.parameter.ParametersHolder as ParamsA

class RefinerConfigsProvider(val configs: RefinerConfigs) : (a_2, ParamsA) -> Any {
    /**
     * Builds a new shared-model RefinerConfigs from the public one on each call.
     */
    override fun invoke(scope: a_2, params: ParamsA): Any = io.refiner.shared.model.RefinerConfigs(
        configs.projectId,
        configs.enableDebugMode
    )
}
