/*
 * Holds a track-event request body that kotlinx.serialization maps to snake_case keys through the
 * SerialName annotations.
 */
package io.refiner.shared.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Callers must supply eventName and the three mobile platform, OS version and SDK version fields,
 * since these have no defaults; isMobileSdk defaults to true.
 */
@Serializable
data class TrackEventRequest(
    @SerialName("event_name")
    val eventName: String,
    @SerialName("contact_remote_id")
    val contactRemoteId: String? = null,
    @SerialName("is_mobile_sdk")
    val isMobileSdk: Boolean = true,
    @SerialName("locale")
    val locale: String? = null,
    @SerialName("contact_remote_id_signature")
    val contactRemoteIdSignature: String? = null,
    @SerialName("mobile_platform")
    val mobilePlatform: String,
    @SerialName("mobile_os_version")
    val mobileOsVersion: String,
    @SerialName("mobile_sdk_version")
    val mobileSdkVersion: String,
)
