package io.refiner.shared

import hq.d_2
import io.refiner.shared.api.Environment
import io.refiner.shared.api.RefinerApiImpl
import io.refiner.shared.api.RefinerApi
import io.refiner.shared.model.RefinerConfigs
import lq.a_2
import oq.c_2
import qq.b_2
import z3.e_2
import z3.k_2

private const val REFINER = "Refiner"

/**
 * Defaults to PROD until initShared reads AppInfo; the API factory passes whatever value is
 * current when it runs.
 */
private var environment: Environment = Environment.PROD

fun initShared(sdkModule: a_2, initialized: () -> Unit): fq.b_2 {
    val koinApplication = qq.a_2.a {
        e(
            sdkModule,
            getPlatformModule(),
            coreModule
        )
    }

    LibKoinContext.koinApp = koinApplication

    val localKoin = koinApplication.b()

    localKoin.d().c().let {
        val appInfo = it.f<AppInfo>(AppInfo::class, null, null)
        // Must be set before RefinerApi is created, since its factory reads this value.
        environment = appInfo.environment
        val config = it.f<RefinerConfigs>(RefinerConfigs::class, null, null)

        it.f<e_2>(e_2::class, null) { mq.b_2.b() }.c()

        e_2.c.apply {
            g(REFINER)
            // PROD logs at Info only with debug mode enabled, otherwise only at Assert; every
            // other environment logs Verbose.
            val severity = when(environment) {
                Environment.PROD -> if(config.enableDebugMode) k_2.Info else k_2.Assert
                else -> k_2.Verbose
            }
            f(severity)
        }
    }

    // Runs only after the environment and log severity have been set.
    initialized.invoke()
    return koinApplication
}


private val coreModule = b_2.b {
    declareCoreDefinitions(this)
}

// Registers the core singletons: the Refiner API and the shared ll.a_2 instance.
private fun declareCoreDefinitions(module: a_2) {
    val apiFactory = jq.e_2(
        hq.a_2<RefinerApi>(
            c_2.e.a(),
            RefinerApi::class,
            null,
            {
                // Tags this logger with RefinerApiImpl's class name.
                val logger = getWith<e_2>(RefinerApiImpl::class.simpleName)
                val httpClient = f<zi.b_2>(zi.b_2::class, null, null)
                RefinerApiImpl(logger, httpClient, environment)
            },
            d_2.Singleton,
            emptyList()
        )
    )
    module.f(apiFactory)
    if (module.e()) {
        module.g(apiFactory)
    }
    hq.e_2(module, apiFactory)

    val instanceFactory = jq.e_2(
        hq.a_2<ll.a_2>(
            c_2.e.a(),
            ll.a_2::class,
            null,
            {
                ll.a_2.a_3
            },
            d_2.Singleton,
            emptyList()
        )
    )
    module.f(instanceFactory)
    if (module.e()) {
        module.g(instanceFactory)
    }
    hq.e_2(module, instanceFactory)
}

// Resolves T from this scope, passing the given values as definition parameters.
inline fun <reified T : Any> pq.a_2.getWith(vararg params: Any?) : T {
    return f(T::class, null) { mq.b_2.b(*params) }
}

fun gq.a_2.injectLogger(modelClass: Any): Lazy<e_2> {
    // The logger is resolved on first access, not when injectLogger is called.
    return lazy(sq.b_2.a()) {
        val scopeLogger = if (this is gq.b_2) a() else getKoin().d().c()
        scopeLogger.f<e_2>(e_2::class, null) {
            mq.b_2.b(modelClass::class.simpleName ?: "")
        }
    }
}
