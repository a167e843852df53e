/*
 * Models a server response that describes a component to show, keeping its free-form
 * component_data as a JSON tree plus a string copy.
 */
package io.refiner.shared.model

import io.refiner.shared.ext.AnySerializer
import io.refiner.shared.ext.toJsonString
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When the payload omits component_data_json, it is filled with the JSON text of componentData, or
 * null if that is null; backdropClose defaults to true.
 */
@Serializable
data class BaseResponse(
    @SerialName("component") val component: String?,
    @SerialName("component_data")
    @Serializable(with = AnySerializer::class)
    val componentData: Any?,
    @SerialName("message") val message: String?,
    @SerialName("on_screen_delay") val onScreenDelay: Int?,
    @SerialName("styles") val styles: String?,
    @SerialName("backdrop_close") val backdropClose: Boolean? = true,
    @SerialName("token") val token: String?,
    @SerialName("component_data_json") var componentDataJson: String? = componentData?.toJsonString(),
)
