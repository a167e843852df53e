/*
 * Builds a Koin application from the SDK, platform and core modules and stores it in
 * LibKoinContext. It then sets up the global Kermit logger from the resolved AppInfo and
 * RefinerConfigs. The environment read from AppInfo is kept in a file-level variable, so a
 * RefinerApi built on first resolution after this receives that value. Helpers resolve definitions
 * with parameters and lazily inject tagged loggers.
 */
package io.refiner.shared

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import io.ktor.client.engine.HttpClientEngine
import io.refiner.shared.api.Environment
import io.refiner.shared.api.RefinerApiImpl
import io.refiner.shared.api.RefinerApi
import io.refiner.shared.model.RefinerConfigs
import kotlinx.datetime.Clock
import org.koin.core.KoinApplication
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.koin.mp.KoinPlatformTools

private const val REFINER = "Refiner"

private var environment: Environment = Environment.PROD

fun initShared(sdkModule: Module, initialized: () -> Unit): KoinApplication {
    // koinApplication does not register with the global Koin context, so this instance can be
    // reached only through the returned value or LibKoinContext.
    val koinApplication = koinApplication {
        modules(
            sdkModule,
            getPlatformModule(),
            coreModule
        )
    }

    LibKoinContext.koinApp = koinApplication

    val localKoin = koinApplication.koin

    localKoin.scopeRegistry.rootScope.let {
        val appInfo = it.get<AppInfo>(AppInfo::class, null, null)
        environment = appInfo.environment
        val config = it.get<RefinerConfigs>(RefinerConfigs::class, null, null)

        // Resolves a Logger with no parameters, and the tag read here is discarded.
        it.get<Logger>(Logger::class, null) { parametersOf() }.tag

        Logger.apply {
            setTag(REFINER)
            // For example, PROD with debug mode off logs only Assert, while any other environment
            // logs Verbose.
            val severity = when(environment) {
                Environment.PROD -> if(config.enableDebugMode) Severity.Info else Severity.Assert
                else -> Severity.Verbose
            }
            setMinSeverity(severity)
        }
    }

    // Runs after the logger is configured and before the application is returned.
    initialized.invoke()
    return koinApplication
}


// Registers the core singletons: the Refiner API and the shared Clock instance.
private val coreModule = module {
    single<RefinerApi> {
        val logger = getWith<Logger>(RefinerApiImpl::class.simpleName)
        val httpClient = get<HttpClientEngine>()
        RefinerApiImpl(logger, httpClient, environment)
    }
    single<Clock> { Clock.System }
}

// Resolves T from this scope, passing the given values as definition parameters.
inline fun <reified T : Any> Scope.getWith(vararg params: Any?) : T {
    return get(T::class, null) { parametersOf(*params) }
}

fun KoinComponent.injectLogger(modelClass: Any): Lazy<Logger> {
    return lazy(KoinPlatformTools.defaultLazyMode()) {
        // Scoped components resolve from their own scope, and other components resolve from the
        // root scope.
        val scopeLogger = if (this is KoinScopeComponent) scope else getKoin().scopeRegistry.rootScope
        scopeLogger.get<Logger>(Logger::class, null) {
            parametersOf(modelClass::class.simpleName ?: "")
        }
    }
}
