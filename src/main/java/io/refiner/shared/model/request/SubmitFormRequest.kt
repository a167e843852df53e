/*
 * Defines the JSON body for submitting a form response. Each Kotlin property maps to a snake_case
 * key through @SerialName, and the two attribute fields take values of any type, which
 * AnySerializer encodes.
 */
package io.refiner.shared.model.request

import io.refiner.shared.ext.AnySerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Callers may leave out any property that has a default, but isPartialSubmit, formUuid and the
 * three mobile fields must always be given.
 */
@Serializable
data class SubmitFormRequest(
	@SerialName("contact_attributes")
	@Serializable(AnySerializer::class)
	val contactAttributes: Any? = null,
	@SerialName("account_attributes")
	@Serializable(AnySerializer::class)
	val accountAttributes: Any? = null,
	@SerialName("is_partial_submit")
	val isPartialSubmit: Boolean,
	@SerialName("form_uuid")
	val formUuid: String,
	@SerialName("contact_remote_id")
	val contactRemoteId: String? = null,
	@SerialName("is_mobile_sdk")
	val isMobileSdk: Boolean = true,
	@SerialName("contact_remote_id_signature")
	val contactRemoteIdSignature: String? = null,
	@SerialName("screen_name")
	val screenName: String? = null,
	@SerialName("mobile_platform")
	val mobilePlatform: String,
	@SerialName("mobile_os_version")
	val mobileOsVersion: String,
	@SerialName("mobile_sdk_version")
	val mobileSdkVersion: String
)
