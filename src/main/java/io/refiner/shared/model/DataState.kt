package io.refiner.shared.model

import kotlinx.serialization.Serializable

/**
 * DataState is a serializable data class that represents the state of data.
 * It holds the actual data, an optional exception, and a boolean indicating if the data is empty.
 *
 * @param T The type of data.
 * @param data The actual data.
 * @param exception An optional exception message.
 * @param empty A boolean indicating if the data is empty.
 * @param loading A boolean indicating if the data is loading.
 */
@Serializable
data class DataState<out T>(val data: T? = null, val exception: String? = null, val empty: Boolean = false, val loading: Boolean = false, val isIdle: Boolean = false)
