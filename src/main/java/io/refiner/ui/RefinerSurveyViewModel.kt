/*
 * Android ViewModel that turns each SDK action (identify, track event or screen, show, mark shown,
 * submit, partial submit, dismiss, ping) into a request stamped with platform, OS and SDK version
 * from the Koin-provided AppInfo. Each request runs in viewModelScope through RefinerModel. Every
 * DataState the returned flow emits goes, through a matching emitter class, into one state flow
 * dedicated to that action. Observers read the public StateFlow views, while the emitters write
 * the internal mutable ones. Every flow starts idle, and each call overwrites its flow's last
 * state, so overlapping calls of one method share a single observable result.
 */
package io.refiner.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.refiner.shared.AppInfo
import io.refiner.shared.LibKoinComponent
import io.refiner.shared.businessmodel.RefinerModel
import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import io.refiner.shared.model.RefinerConfigs
import io.refiner.shared.model.request.FormActionRequest
import io.refiner.shared.model.request.IdentifyUserRequest
import io.refiner.shared.model.request.PingRequest
import io.refiner.shared.model.request.ShowFormRequest
import io.refiner.shared.model.request.SubmitFormRequest
import io.refiner.shared.model.request.TrackEventRequest
import io.refiner.shared.model.request.TrackScreenRequest

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class RefinerSurveyViewModel : ViewModel(), LibKoinComponent {

    /**
     * One RefinerModel per ViewModel instance; its screenName is read when partialSubmitForm,
     * submitForm and ping build their requests.
     */
    private val refinerModel = RefinerModel()


    /**
     * Resolved from Koin on first access, which happens inside the first launched coroutine that
     * builds a request, not when the ViewModel is constructed.
     */
    val appInfo: AppInfo by lazy { getKoin().get<AppInfo>() }

    /**
     * Also resolved lazily, so constructing the ViewModel does not call Koin for it.
     */
    val refinerConfigs: RefinerConfigs by lazy { getKoin().get<RefinerConfigs>() }
    /**
     * Internal so the emitter classes in this package can assign to it; each pair below follows
     * the same pattern, a mutable flow seeded with DataState(isIdle = true) and a read-only
     * StateFlow alias exposing the same instance.
     */
    internal val _identifyUserStateFlow: MutableStateFlow<DataState<BaseResponse>> =
        MutableStateFlow(DataState(isIdle = true))
    val identifyUserStateFlow: StateFlow<DataState<BaseResponse>> = _identifyUserStateFlow
    internal val _trackEventStateFlow: MutableStateFlow<DataState<BaseResponse>> =
        MutableStateFlow(DataState(isIdle = true))
    val trackEventStateFlow: StateFlow<DataState<BaseResponse>> = _trackEventStateFlow
    internal val _trackScreenStateFlow: MutableStateFlow<DataState<BaseResponse>> =
        MutableStateFlow(DataState(isIdle = true))
    val trackScreenStateFlow: StateFlow<DataState<BaseResponse>> = _trackScreenStateFlow
    internal val _showFormStateFlow: MutableStateFlow<DataState<BaseResponse>> =
        MutableStateFlow(DataState(isIdle = true))
    val showFormStateFlow: StateFlow<DataState<BaseResponse>> = _showFormStateFlow
    internal val _partialSubmitFormStateFlow: MutableStateFlow<DataState<BaseResponse>> =
        MutableStateFlow(DataState(isIdle = true))
    val partialSubmitFormStateFlow: StateFlow<DataState<BaseResponse>> =
        _partialSubmitFormStateFlow
    internal val _submitFormStateFlow: MutableStateFlow<DataState<BaseResponse>> =
        MutableStateFlow(DataState(isIdle = true))
    val submitFormStateFlow: StateFlow<DataState<BaseResponse>> = _submitFormStateFlow
    internal val _dismissFormStateFlow: MutableStateFlow<DataState<BaseResponse>> =
        MutableStateFlow(DataState(isIdle = true))
    val dismissFormStateFlow: StateFlow<DataState<BaseResponse>> = _dismissFormStateFlow
    internal val _markFormAsShownStateFlow: MutableStateFlow<DataState<BaseResponse>> =
        MutableStateFlow(DataState(isIdle = true))
    val markFormAsShownStateFlow: StateFlow<DataState<BaseResponse>> = _markFormAsShownStateFlow
    internal val _pingStateFlow: MutableStateFlow<DataState<BaseResponse>> =
        MutableStateFlow(DataState(isIdle = true))
    val pingStateFlow: StateFlow<DataState<BaseResponse>> = _pingStateFlow

    /**
     * Returns at once; results arrive only through dismissFormStateFlow, and the coroutine is
     * cancelled if the ViewModel is cleared before the flow completes.
     */
    fun dismissForm(formUuid: String) {
        viewModelScope.launch {
            refinerModel.dismissForm(
                FormActionRequest(
                    formUuid = formUuid,
                    mobilePlatform = appInfo.platform,
                    mobileOsVersion = appInfo.osVersion,
                    mobileSdkVersion = appInfo.sdkVersion,
                )
            ).collect(DismissFormEmitter(this@RefinerSurveyViewModel))
        }
    }

    /**
     * userTraits and userId are passed positionally, so their order must match the
     * IdentifyUserRequest constructor; locale and signature may be null and are forwarded
     * unchanged.
     */
    fun identifyUser(userId: String, userTraits: Any?, locale: String?, signature: String?) {
        viewModelScope.launch {
            refinerModel.identifyUser(
                IdentifyUserRequest(
                    userTraits,
                    userId,
                    locale = locale,
                    contactRemoteIdSignature = signature,
                    mobilePlatform = appInfo.platform,
                    mobileOsVersion = appInfo.osVersion,
                    mobileSdkVersion = appInfo.sdkVersion
                )
            ).collect(IdentifyUserEmitter(this@RefinerSurveyViewModel))
        }
    }

    /**
     * Same shape as dismissForm but writes to markFormAsShownStateFlow, so the two actions for one
     * form can be observed separately.
     */
    fun markFormAsShown(formUuid: String) {
        viewModelScope.launch {
            refinerModel.markFormAsShown(
                FormActionRequest(formUuid, mobilePlatform = appInfo.platform, mobileOsVersion = appInfo.osVersion, mobileSdkVersion = appInfo.sdkVersion)
            ).collect(MarkFormAsShownEmitter(this@RefinerSurveyViewModel))
        }
    }

    /**
     * Builds the same SubmitFormRequest as submitForm except that the third positional argument is
     * true here, and it reports to its own flow, so a partial submit never changes
     * submitFormStateFlow.
     */
    fun partialSubmitForm(
        formData: Any?,
        answerId: Any?,
        formUuid: String,
    ) {
        viewModelScope.launch {
            refinerModel.partialSubmitForm(
                SubmitFormRequest(
                    formData,
                    answerId,
                    true,
                    formUuid,
                    screenName = refinerModel.screenName,
                    mobilePlatform = appInfo.platform,
                    mobileOsVersion = appInfo.osVersion,
                    mobileSdkVersion = appInfo.sdkVersion
                )
            ).collect(PartialSubmitFormEmitter(this@RefinerSurveyViewModel))
        }
    }

    /**
     * Sends only the screen name and device info, with screenName taken from refinerModel at the
     * moment the request is built.
     */
    fun ping() {
        viewModelScope.launch {
            refinerModel.ping(
                PingRequest(
                    screenName = refinerModel.screenName,
                    mobilePlatform = appInfo.platform,
                    mobileOsVersion = appInfo.osVersion,
                    mobileSdkVersion = appInfo.sdkVersion,
                )
            ).collect(PingEmitter(this@RefinerSurveyViewModel))
        }
    }

    /**
     * isPublicForm is forwarded as forceFormView, so callers set that request flag through this
     * boolean.
     */
    fun showForm(formUuid: String, isPublicForm: Boolean) {
        viewModelScope.launch {
            refinerModel.showForm(
                ShowFormRequest(
                    formUuid = formUuid,
                    forceFormView = isPublicForm,
                    mobilePlatform = appInfo.platform,
                    mobileOsVersion = appInfo.osVersion,
                    mobileSdkVersion = appInfo.sdkVersion
                )
            ).collect(ShowFormEmitter(this@RefinerSurveyViewModel))
        }
    }

    /**
     * The third positional argument is false here. Because StateFlow skips values equal to its
     * current one, two submissions that yield equal DataState results notify collectors only once.
     */
    fun submitForm(formData: Any?, answerId: Any?, formUuid: String) {
        viewModelScope.launch {
            refinerModel.submitForm(
                SubmitFormRequest(
                    formData,
                    answerId,
                    false,
                    formUuid,
                    screenName = refinerModel.screenName,
                    mobilePlatform = appInfo.platform,
                    mobileOsVersion = appInfo.osVersion,
                    mobileSdkVersion = appInfo.sdkVersion
                )
            ).collect(SubmitFormEmitter(this@RefinerSurveyViewModel))
        }
    }

    /**
     * Reports through trackEventStateFlow; rapid successive events overwrite each other's states,
     * so a collector may see only the latest.
     */
    fun trackEvent(eventName: String) {
        viewModelScope.launch {
            refinerModel.trackEvent(
                TrackEventRequest(
                    eventName = eventName,
                    mobilePlatform = appInfo.platform,
                    mobileOsVersion = appInfo.osVersion,
                    mobileSdkVersion = appInfo.sdkVersion,
                )
            ).collect(TrackEventEmitter(this@RefinerSurveyViewModel))
        }
    }

    /**
     * The screenName passed here goes only into this request and does not itself assign
     * refinerModel.screenName.
     */
    fun trackScreen(screenName: String) {
        viewModelScope.launch {
            refinerModel.trackScreen(
                TrackScreenRequest(
                    screenName = screenName,
                    mobilePlatform = appInfo.platform,
                    mobileOsVersion = appInfo.osVersion,
                    mobileSdkVersion = appInfo.sdkVersion,
                )
            ).collect(TrackScreenEmitter(this@RefinerSurveyViewModel))
        }
    }
}
