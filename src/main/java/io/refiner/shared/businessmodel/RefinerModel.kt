/*
 * Each public method returns a cold flow, so nothing is sent until the flow is collected, and each
 * collection sends the request again. On collection, the project id, the contact fields and the
 * token are read from settings at that moment, not when the method was called.
 */
package io.refiner.shared.businessmodel

import com.russhwolf.settings.Settings
import io.refiner.shared.LibKoinComponent
import io.refiner.shared.api.RefinerApi
import io.refiner.shared.injectLogger
import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import io.refiner.shared.model.request.FormActionRequest
import io.refiner.shared.model.request.IdentifyUserRequest
import io.refiner.shared.model.request.PingRequest
import io.refiner.shared.model.request.ShowFormRequest
import io.refiner.shared.model.request.SubmitFormRequest
import io.refiner.shared.model.request.TrackEventRequest
import io.refiner.shared.model.request.TrackScreenRequest
import io.refiner.shared.printThrowable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.component.inject

/**
 * Sends the view model's requests with the project id, the stored contact (id, locale, signature)
 * and the token from an earlier answer, all kept in the SDK's preferences. Each call emits a loading
 * state, then the answer or the error text.
 */
internal class RefinerModel : LibKoinComponent {
    private val api: RefinerApi by inject()
    private val settings: Settings by inject()
    private val log by injectLogger(this)

    /** The last tracked screen, sent with pings and submits. */
    var screenName: String?
        get() = settings.getStringOrNull(SCREEN_NAME)
        set(value) = if (value == null) settings.remove(SCREEN_NAME) else settings.putString(SCREEN_NAME, value)

    /**
     * Read from settings on every access, so a contact stored later is used by the next request.
     */
    private val contactId get() = settings.getStringOrNull("USER_ID")
    private val locale get() = settings.getStringOrNull("LOCALE")
    private val signature get() = settings.getStringOrNull("SIGNATURE")

    /**
     * Sent as given: identifying does not add the stored contact id, locale or signature.
     */
    fun identifyUser(request: IdentifyUserRequest) = call { api.identifyUser(request, it, token) }

    fun trackEvent(request: TrackEventRequest) = call {
        api.trackEvent(request.copy(contactRemoteId = contactId, locale = locale, contactRemoteIdSignature = signature), it, token)
    }

    fun trackScreen(request: TrackScreenRequest) = call {
        // The screen name is stored before the request is sent, so it is kept even if the call
        // fails.
        screenName = request.screenName
        api.trackScreen(request.copy(contactRemoteId = contactId, locale = locale, contactRemoteIdSignature = signature), it, token)
    }

    fun showForm(request: ShowFormRequest) = call {
        api.showForm(request.copy(contactRemoteId = contactId, locale = locale, contactRemoteIdSignature = signature), it, token)
    }

    fun ping(request: PingRequest) = call {
        api.ping(request.copy(contactRemoteId = contactId, locale = locale, contactRemoteIdSignature = signature), it, token)
    }

    fun dismissForm(request: FormActionRequest) = call {
        // Form actions and submits add the contact id and signature, but not the locale.
        api.dismissForm(request.copy(contactRemoteId = contactId, contactRemoteIdSignature = signature), it, token)
    }

    fun markFormAsShown(request: FormActionRequest) = call {
        api.markFormAsShown(request.copy(contactRemoteId = contactId, contactRemoteIdSignature = signature), it, token)
    }

    fun submitForm(request: SubmitFormRequest) = call {
        api.submitForm(request.copy(contactRemoteId = contactId, contactRemoteIdSignature = signature), it, token)
    }

    fun partialSubmitForm(request: SubmitFormRequest) = call {
        api.partialSubmitForm(request.copy(contactRemoteId = contactId, contactRemoteIdSignature = signature), it, token)
    }

    private val token get() = settings.getStringOrNull(TOKEN)

    private fun call(send: suspend (projectId: String) -> BaseResponse): Flow<DataState<BaseResponse>> = flow {
        emit(DataState(loading = true))
        val state = try {
            val response = send(settings.getString("PROJECT_ID", ""))
            // A response token replaces the stored one and is sent by every later call; a response
            // without a token keeps the old one.
            response.token?.let { settings.putString(TOKEN, it) }
            DataState(data = response)
        } catch (e: Exception) {
            printThrowable(e)
            log.w { "Request failed: $e" }
            // The message is used, or toString when the message is null, so the flow ends normally
            // after a failed call.
            DataState(exception = e.message ?: e.toString())
        }
        emit(state)
    }

    private companion object {
        /**
         * Settings keys under which the screen name and the token are stored.
         */
        const val SCREEN_NAME = "SCREEN_NAME"
        const val TOKEN = "TOKEN"
    }
}
