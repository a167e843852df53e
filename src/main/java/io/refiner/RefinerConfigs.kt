/*
 * Holds the caller-facing setup values: the project id and whether debug mode is on.
 */
package io.refiner

data class RefinerConfigs(
    val projectId: String,
    val enableDebugMode: Boolean
)
