/*
 * Holds the SDK's Koin application; reading it before initShared assigns it throws.
 */
package io.refiner.shared

import org.koin.core.KoinApplication

object LibKoinContext {
    lateinit var koinApp: KoinApplication
}
