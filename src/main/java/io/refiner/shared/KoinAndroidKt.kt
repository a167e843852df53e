package io.refiner.shared

import android.content.SharedPreferences
import hq.d_2
import jq.e_2
import lq.a_2
import oq.c_2
import qq.b_2

private val platformModule = b_2.b {
    declarePlatformDefinitions(this)
}

/**
 * Returns the same module instance on every call, built once when this file loads.
 */
actual fun getPlatformModule(): a_2 = platformModule

// Registers the platform singletons: preferences-backed settings and the HTTP client.
private fun declarePlatformDefinitions(module: a_2) {
    val settingsFactory = e_2(
        hq.a_2<di.b_2>(
            c_2.e.a(),
            di.b_2::class,
            null,
            {
                di.a_2(
                    f<SharedPreferences>(SharedPreferences::class, null, null)
                )
            },
            d_2.Singleton,
            emptyList()
        )
    )
    module.f(settingsFactory)
    if (module.e()) {
        module.g(settingsFactory)
    }
    hq.e_2(module, settingsFactory)

    // Same definition steps as the settings factory above, applied to the HTTP client.
    val httpClientFactory = e_2(
        hq.a_2<zi.b_2>(
            c_2.e.a(),
            zi.b_2::class,
            null,
            {
                zi.h_2.a_2.a(aj.a_2)
            },
            d_2.Singleton,
            emptyList()
        )
    )
    module.f(httpClientFactory)
    if (module.e()) {
        module.g(httpClientFactory)
    }
    hq.e_2(module, httpClientFactory)
}
