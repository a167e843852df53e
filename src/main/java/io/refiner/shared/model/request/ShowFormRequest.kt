package io.refiner.shared.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShowFormRequest(

    @SerialName("manual_form_view")
    val manualFormView: Boolean = true,

    @SerialName("force_form_view")
    val forceFormView: Boolean,

    @SerialName("form_uuid")
    val formUuid: String,

    @SerialName("contact_remote_id")
    val contactRemoteId: String? = null,

    /**
     * Whether the request comes from the mobile SDK
     */
    @SerialName("is_mobile_sdk")
    val isMobileSdk: Boolean = true,

    /**
     * Code String for language. (Ex: 'en' or 'fr')
     */
    @SerialName("locale")
    val locale: String? = null,

    /**
     * Signature for the contact remote ID.
     */
    @SerialName("contact_remote_id_signature")
    val contactRemoteIdSignature: String? = null,

    /**
     * The platform of the mobile device
     */
    @SerialName("mobile_platform")
    val mobilePlatform: String,

    /**
     * The version of the mobile operating system
     */
    @SerialName("mobile_os_version")
    val mobileOsVersion: String,

    /**
     * The version of the RefinerSDK
     */
    @SerialName("mobile_sdk_version")
    val mobileSdkVersion: String,
)
