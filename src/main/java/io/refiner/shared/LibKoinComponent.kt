package io.refiner.shared

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/**
 * Resolves from the SDK's own Koin application, kept apart from any Koin the host app starts.
 */
interface LibKoinComponent : KoinComponent {
    override fun getKoin(): Koin = LibKoinContext.koinApp.koin
}
