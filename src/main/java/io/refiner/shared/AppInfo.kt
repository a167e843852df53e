package io.refiner.shared

import io.refiner.shared.api.Environment

/**
 * Fixed facts about the SDK build and the device it runs on, sent with every request.
 */
interface AppInfo {
    val appId: String
    val environment: Environment
    val osVersion: String
    val platform: String
    val sdkVersion: String
}
