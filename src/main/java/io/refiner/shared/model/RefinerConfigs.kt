/*
 * Holds a project identifier and a debug-mode flag as immutable settings.
 */
package io.refiner.shared.model

data class RefinerConfigs(
    val projectId: String,
    val enableDebugMode: Boolean,
)
