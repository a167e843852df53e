/*
 * Sends each SDK call as a JSON POST to the environment's base URL through one Ktor client per
 * instance, and decodes the reply as a BaseResponse. Every public method builds its request
 * through apiRequest, which sets the content type, an optional bearer header, the body and the
 * URL. Only the endpoint path and the request type differ between calls. HTTP traces pass to the
 * Kermit logger only when that logger allows Verbose output.
 */
package io.refiner.shared.api

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import co.touchlab.stately.ensureNeverFrozen

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.Logger as HttpLogger
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.path
import io.ktor.http.takeFrom

import io.ktor.serialization.kotlinx.json.json

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.request.FormActionRequest
import io.refiner.shared.model.request.IdentifyUserRequest
import io.refiner.shared.model.request.PingRequest
import io.refiner.shared.model.request.ShowFormRequest
import io.refiner.shared.model.request.SubmitFormRequest
import io.refiner.shared.model.request.TrackEventRequest
import io.refiner.shared.model.request.TrackScreenRequest

import kotlinx.serialization.json.Json

/**
 * The engine is used only to build the client, so it is not kept as a field. The logger and
 * environment are read again on every log line and every request.
 */
internal class RefinerApiImpl(
    private val log: Logger,
    engine: HttpClientEngine,
    private val environment: Environment
) : RefinerApi {

    private val client: HttpClient = HttpClient(engine) {
        install(ContentNegotiation) {
            json(Json {
                // Response fields that BaseResponse does not declare are skipped rather than
                // failing decoding.
                ignoreUnknownKeys = true
                isLenient = true
                // Together with explicitNulls, this writes default-valued and null properties into
                // every request body instead of leaving them out.
                encodeDefaults = true
                prettyPrint = false
                explicitNulls = true
            })
        }

        install(Logging) {
            logger = object : HttpLogger {
                override fun log(message: String) {
                    with(this@RefinerApiImpl.log) {
                        // Since Verbose is the lowest severity, traces reach processLog only when
                        // the logger's minimum is set to Verbose; at any higher minimum they are
                        // dropped here.
                        if (config.minSeverity <= Severity.Verbose) processLog(Severity.Verbose, tag, null, message)
                    }
                }
            }
            // ALL includes headers and bodies in the trace, on top of the request line and status.
            level = LogLevel.ALL
        }

        install(HttpTimeout) {
            socketTimeoutMillis = 30_000
            connectTimeoutMillis = 30_000
            // The request limit covers the whole call, so a call that connects but takes longer
            // than 30 seconds in total still fails with a timeout exception.
            requestTimeoutMillis = 30_000
        }
    }

    init {
        // With Stately, any later attempt to freeze this instance throws.
        ensureNeverFrozen()
    }

    override suspend fun identifyUser(
        request: IdentifyUserRequest,
        identifier: String,
        jwtToken: String?,
    ): BaseResponse = client.post {
        // The identifier becomes a path segment, so each call is routed per identifier; body()
        // throws if the reply cannot be decoded.
        apiRequest("mobile-sdk/v1/$identifier/identify-user", request, jwtToken)
    }.body()

    override suspend fun ping(
        request: PingRequest,
        identifier: String,
        jwtToken: String?
    ): BaseResponse = client.post {
        apiRequest("mobile-sdk/v1/$identifier/ping", request, jwtToken)
    }.body()

    override suspend fun trackEvent(
        request: TrackEventRequest,
        identifier: String,
        jwtToken: String?,
    ): BaseResponse = client.post {
        apiRequest("mobile-sdk/v1/$identifier/track-event", request, jwtToken)
    }.body()

    override suspend fun showForm(
        request: ShowFormRequest,
        identifier: String,
        jwtToken: String?,
    ): BaseResponse = client.post {
        apiRequest("mobile-sdk/v1/$identifier/show-form", request, jwtToken)
    }.body()

    override suspend fun dismissForm(
        request: FormActionRequest,
        identifier: String,
        jwtToken: String?,
    ): BaseResponse = client.post {
        apiRequest("mobile-sdk/v1/$identifier/dismiss-form", request, jwtToken)
    }.body()

    override suspend fun markFormAsShown(
        request: FormActionRequest,
        identifier: String,
        jwtToken: String?,
    ): BaseResponse = client.post {
        apiRequest("mobile-sdk/v1/$identifier/mark-form-as-shown", request, jwtToken)
    }.body()

    override suspend fun submitForm(
        request: SubmitFormRequest,
        identifier: String,
        jwtToken: String?,
    ): BaseResponse = client.post {
        apiRequest("mobile-sdk/v1/$identifier/submit-form", request, jwtToken)
    }.body()

    override suspend fun partialSubmitForm(
        request: SubmitFormRequest,
        identifier: String,
        jwtToken: String?,
    ): BaseResponse = client.post {
        apiRequest("mobile-sdk/v1/$identifier/submit-form", request, jwtToken)
    }.body()

    override suspend fun trackScreen(
        request: TrackScreenRequest,
        identifier: String,
        jwtToken: String?,
    ): BaseResponse = client.post {
        apiRequest("mobile-sdk/v1/$identifier/track-screen", request, jwtToken)
    }.body()

    /**
     * Is called inside each post builder, so the header, body and URL it sets belong to that one
     * request.
     */
    private fun HttpRequestBuilder.apiRequest(
        urlString: String,
        request: Any? = null,
        jwtToken: String?
    ) {
        contentType(ContentType.Application.Json)
        // With a null token, no Authorization header is sent.
        jwtToken?.let { header(HttpHeaders.Authorization, "Bearer $it") }
        // A null request leaves the body unset, so the POST goes out with no payload.
        request?.let { setBody(it) }

        val baseUrl = environment.url

        url {
            takeFrom(baseUrl)
            path(urlString)
        }
    }
}
