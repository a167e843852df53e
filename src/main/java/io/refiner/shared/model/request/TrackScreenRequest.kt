/*
 * Holds the body of a screen-tracking request and maps each Kotlin property to a snake_case JSON
 * key through kotlinx.serialization.
 */
package io.refiner.shared.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The screen name and the mobile platform, OS version and SDK version fields have no defaults, so
 * callers must supply them. The contact id, its signature and the locale may stay null, and
 * isMobileSdk defaults to true.
 */
@Serializable
internal data class TrackScreenRequest(
    @SerialName("screen_name") val screenName: String,
    @SerialName("contact_remote_id") val contactRemoteId: String? = null,
    @SerialName("is_mobile_sdk") val isMobileSdk: Boolean = true,
    @SerialName("locale") val locale: String? = null,
    @SerialName("contact_remote_id_signature") val contactRemoteIdSignature: String? = null,
    @SerialName("mobile_platform") val mobilePlatform: String,
    @SerialName("mobile_os_version") val mobileOsVersion: String,
    @SerialName("mobile_sdk_version") val mobileSdkVersion: String,
)
