/*
 * Holds the request body that identifies a contact, with each Kotlin property mapped to a
 * snake_case JSON key. Contact attributes of any type are serialized through AnySerializer, and
 * isMobileSdk defaults to true.
 */
package io.refiner.shared.model.request

import io.refiner.shared.ext.AnySerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/**
 * The remote ID, platform, OS version and SDK version have no defaults, so every caller must
 * supply them.
 */
@Serializable
data class IdentifyUserRequest(
    @SerialName("contact_attributes")
    @Serializable(with = AnySerializer::class)
    val contactAttributes: Any? = null,

    @SerialName("contact_remote_id")
    val contactRemoteId: String,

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
    val mobileSdkVersion: String
)
