/*
 * Declares the survey server's suspending calls. Each takes a request body, the project id and an
 * optional token, and returns a BaseResponse. RefinerModel fills in the id and the stored token,
 * and saves any token an answer carries.
 */
package io.refiner.shared.api

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.request.FormActionRequest
import io.refiner.shared.model.request.IdentifyUserRequest
import io.refiner.shared.model.request.PingRequest
import io.refiner.shared.model.request.ShowFormRequest
import io.refiner.shared.model.request.SubmitFormRequest
import io.refiner.shared.model.request.TrackEventRequest
import io.refiner.shared.model.request.TrackScreenRequest

/**
 * The survey server's calls; identifier is the project id, jwtToken the token from an earlier answer.
 */
internal interface RefinerApi {
    suspend fun identifyUser(request: IdentifyUserRequest, identifier: String, jwtToken: String?): BaseResponse
    suspend fun ping(request: PingRequest, identifier: String, jwtToken: String?): BaseResponse
    suspend fun trackEvent(request: TrackEventRequest, identifier: String, jwtToken: String?): BaseResponse
    suspend fun showForm(request: ShowFormRequest, identifier: String, jwtToken: String?): BaseResponse
    suspend fun dismissForm(request: FormActionRequest, identifier: String, jwtToken: String?): BaseResponse
    suspend fun markFormAsShown(request: FormActionRequest, identifier: String, jwtToken: String?): BaseResponse
    suspend fun submitForm(request: SubmitFormRequest, identifier: String, jwtToken: String?): BaseResponse
    /**
     * Takes the same SubmitFormRequest as submitForm. The survey sheet sends it for answers that
     * do not end the form, while a full submit ends the form for that sheet.
     */
    suspend fun partialSubmitForm(request: SubmitFormRequest, identifier: String, jwtToken: String?): BaseResponse
    suspend fun trackScreen(request: TrackScreenRequest, identifier: String, jwtToken: String?): BaseResponse
}
