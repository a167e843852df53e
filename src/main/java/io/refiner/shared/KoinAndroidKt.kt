/*
 * Provides the Android platform Koin module, which stores Settings in SharedPreferences and gives
 * Ktor an OkHttp engine.
 */
package io.refiner.shared

import android.content.SharedPreferences
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import org.koin.core.module.Module
import org.koin.dsl.module

// Registers the platform singletons: preferences-backed settings and the HTTP client.
private val platformModule = module {
    // Another loaded module must define SharedPreferences, or resolving Settings fails.
    single<Settings> { SharedPreferencesSettings(get<SharedPreferences>()) }
    single<HttpClientEngine> { OkHttp.create() }
}

fun getPlatformModule(): Module = platformModule
