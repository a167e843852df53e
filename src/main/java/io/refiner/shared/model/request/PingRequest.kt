/*
 * Holds a request payload with the screen name, contact id and its signature, locale, and the
 * mobile platform, OS and SDK versions, serialized under snake_case keys.
 */
package io.refiner.shared.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the three mobile fields must be passed when constructing it; the others default to null,
 * and isMobileSdk defaults to true.
 */
@Serializable
internal data class PingRequest(
    @SerialName("screen_name") val screenName: String? = null,
    @SerialName("contact_remote_id") val contactRemoteId: String? = null,
    @SerialName("is_mobile_sdk") val isMobileSdk: Boolean = true,
    @SerialName("locale") val locale: String? = null,
    @SerialName("contact_remote_id_signature") val contactRemoteIdSignature: String? = null,
    @SerialName("mobile_platform") val mobilePlatform: String,
    @SerialName("mobile_os_version") val mobileOsVersion: String,
    @SerialName("mobile_sdk_version") val mobileSdkVersion: String
)
