/*
 * Refiner is a singleton facade over a Koin-backed shared layer. initialize registers the context,
 * preferences, configs and view model, then starts five collectors on the view model's scope.
 * Every other public call first checks the initialization flag, keeps user and contextual data in
 * the "REFINER_SETTINGS" preferences, and forwards the request to the one cached view model.
 * Survey results come back through checkAvailableSurvey, which hands them to showSurvey to open
 * RefinerSurveyActivity. initialize must run before any other call; until then those calls only
 * log an error and return.
 */
package io.refiner

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.viewModelScope
import io.refiner.shared.AppInfo
import io.refiner.shared.LibKoinContext
import io.refiner.shared.ext.toJsonElement
import io.refiner.shared.ext.toJsonObject
import io.refiner.shared.ext.toJsonString
import io.refiner.shared.initShared
import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import io.refiner.ui.RefinerSurveyActivity
import io.refiner.ui.RefinerSurveyFragment
import io.refiner.ui.RefinerSurveyViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.koin.dsl.module
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object Refiner {
    private const val UUID = "uuid"
    private const val CONFIG = "config"

    private var isInitialized: Boolean = false

    /**
     * Resolved lazily from the Koin root scope, so it must not be read before initialize has
     * loaded the module.
     */
    private val context: Context by lazy {
        LibKoinContext.koinApp.koin.scopeRegistry.rootScope.get<Context>()
    }

    /**
     * The view model is registered as a factory, but the lazy delegate keeps the first instance.
     * All calls and all collectors therefore share one view model and its viewModelScope.
     */
    internal val viewModel by lazy {
        LibKoinContext.koinApp.koin.scopeRegistry.rootScope.get<RefinerSurveyViewModel>()
    }

    /**
     * Each setter replaces the stored lambda, so only one listener per event is kept. Only
     * onBeforeShowCallback is used in this object; it is invoked in showSurvey.
     */
    private var onBeforeShowCallback: ((uuid: String, config: Any?) -> Unit)? = null
    internal var onShowCallback: ((String) -> Unit)? = null
    internal var onDismissCallback: ((String) -> Unit)? = null
    internal var onCloseCallback: ((String) -> Unit)? = null
    internal var onCompleteCallback: ((String, Any) -> Unit)? = null
    internal var onNavigationCallback: ((String, Any?, Any?) -> Unit)? = null

    fun initialize(context: Context, refinerConfigs: RefinerConfigs) {
        isInitialized = true
        // Context, preferences, AppInfo, logger and configs are singles; the view model and
        // fragment are factories that give a new instance per lookup.
        val lib = module {
            single<Context> { context }
            single<SharedPreferences> { context.getSharedPreferences("REFINER_SETTINGS", Context.MODE_PRIVATE) }
            single<AppInfo> { AndroidLibraryInfo }
            single<co.touchlab.kermit.Logger> { co.touchlab.kermit.Logger }
            single<io.refiner.shared.model.RefinerConfigs> {
                io.refiner.shared.model.RefinerConfigs(projectId = refinerConfigs.projectId, refinerConfigs.enableDebugMode)
            }

            factory<RefinerSurveyViewModel> { RefinerSurveyViewModel() }
            factory<RefinerSurveyFragment> { RefinerSurveyFragment() }
        }

        initShared(lib) {
            val detail = AndroidLibraryInfo.sdkVersion
            Log.i("Refiner", "Refiner SDK is initialized successfully! $detail")

            val editor = getSharedPreferences().edit()
            editor.putString("PROJECT_ID", refinerConfigs.projectId)
            editor.apply()
            // Each collector runs in its own coroutine, so one suspended collect does not block
            // the others.
            viewModel.viewModelScope.launch { IdentifyUserCollector.collect() }
            viewModel.viewModelScope.launch { TrackEventCollector.collect() }
            viewModel.viewModelScope.launch { TrackScreenCollector.collect() }
            viewModel.viewModelScope.launch { ShowFormCollector.collect() }
            viewModel.viewModelScope.launch { PingStateCollector.collect() }
        }

    }

    /**
     * Callers may pass their own context; otherwise the Koin-registered one is used. It uses the
     * same preferences file as the module's single.
     */
    internal fun getSharedPreferences(context: Context? = null): SharedPreferences {
        return (context ?: this.context).getSharedPreferences("REFINER_SETTINGS", Context.MODE_PRIVATE)
    }

    fun identifyUser(
        userId: String,
        userTraits: LinkedHashMap<String, Any>? = null,
        locale: String? = null,
        signature: String? = null,
    ) {
        if (!isInitialized()) return
        val sharedPreferences = getSharedPreferences()
        val editor = sharedPreferences.edit()
        editor.putString("USER_ID", userId)
        userTraits?.let { editor.putString("USER_TRAITS", it.toJsonString()) }
        locale?.let { editor.putString("LOCALE", it) }
        // Written even when null; per the Android Editor contract a null value removes the key, so
        // a missing signature clears the stored one.
        editor.putString("SIGNATURE", signature)
        editor.apply()
        // An empty userId is still saved locally but is not sent to the view model.
        if(userId.isNotEmpty()) {
            viewModel.identifyUser(userId, userTraits?.let { userTraits.toJsonObject() }, locale, signature)
        }
    }

    /**
     * Only the user id and traits are removed; LOCALE, SIGNATURE and CONTEXTUAL_DATA stay stored.
     */
    fun resetUser() {
        if (!isInitialized()) return
        val sharedPreferences = getSharedPreferences()
        val editor = sharedPreferences.edit()
        editor.remove("USER_ID")
        editor.remove("USER_TRAITS")
        editor.apply()

    }

    fun addToResponse(contextualData: HashMap<String, Any>? = null) {
        if (!isInitialized()) return
        // A null or empty map is written as null, which removes CONTEXTUAL_DATA rather than
        // storing "{}".
        getSharedPreferences().edit()
            .putString(
                "CONTEXTUAL_DATA",
                if (contextualData.isNullOrEmpty()) null else contextualData.toJsonString()
            )
            .apply()
    }

    fun attachToResponse(contextualData: HashMap<String, Any>? = null) {
        this.addToResponse(contextualData)
    }

    fun trackEvent(eventName: String) {
        if (!isInitialized()) return
        viewModel.trackEvent(eventName)
    }

    fun trackScreen(screenName: String) {
        if (!isInitialized()) return
        viewModel.trackScreen(screenName)
    }

    fun showForm(formUuid: String, isPreview: Boolean = false) {
        if (!isInitialized()) return
        viewModel.showForm(formUuid, isPreview)
    }

    fun ping() {
        if (!isInitialized()) return
        viewModel.ping()
    }

    /**
     * The callback setters have no initialization guard, so they can be called before initialize.
     */
    fun onBeforeShow(function: (uuid: String, config: Any?) -> Unit) {
        onBeforeShowCallback = function
    }

    /**
     * A lambda taking Any is accepted where the field expects one taking String.
     */
    fun onShow(function: (Any) -> Unit) {
        onShowCallback = function
    }

    fun onDismiss(function: (Any) -> Unit) {
        onDismissCallback = function
    }

    fun onClose(function: (Any) -> Unit) {
        onCloseCallback = function
    }

    fun onComplete(function: (Any, Any) -> Unit) {
        onCompleteCallback = function
    }

    fun onNavigation(function: (String, Any?, Any?) -> Unit) {
        onNavigationCallback = function
    }

    /**
     * This function shares its name with the property; this.isInitialized reads the flag, not the
     * function.
     */
    private fun isInitialized(): Boolean {
        if (!this.isInitialized) {
            Log.e("Refiner", "Please initialize Refiner in your Application Class first!")
            return false
        }
        return true
    }

    /**
     * It pulls the fields out of the response. For example, with componentData
     * {"uuid":"abc","config":{...}}, uuid becomes "abc" and config is that inner object.
     */
    private suspend fun showSurvey(surveyResponse: DataState<BaseResponse>) {
        val component = surveyResponse.data?.component
        val componentData = surveyResponse.data?.componentData?.let { it.toJsonElement().jsonObject }
        val styles = surveyResponse.data?.styles
        val uuid = componentData?.get(UUID)?.jsonPrimitive?.content
        val config = componentData?.get(CONFIG)?.let {
            it.toJsonElement().jsonObject
        }
        val contextualData = getSharedPreferences().getString("CONTEXTUAL_DATA", null)
        // Returning here, when componentData is null or empty, skips the delay, the callback and
        // the launch.
        if (componentData.isNullOrEmpty()) return

        // Delay
        val onScreenDelay = surveyResponse.data?.onScreenDelay

        if (onScreenDelay != null) {
            // The delay is in milliseconds, so an onScreenDelay of 2000 waits two seconds before
            // onBeforeShow fires.
            delay(onScreenDelay.toDuration(DurationUnit.MILLISECONDS))
        }

        if (uuid != null) onBeforeShowCallback?.invoke(uuid, config)

        // startActivity is called on the main dispatcher after the suspended delay.
        withContext(Dispatchers.Main) {
            context.startActivity(
                Intent(
                    context,
                    RefinerSurveyActivity::class.java
                ).apply {
                    val bundle = Bundle()
                    if(component != null) {
                        bundle.putString("component", component)
                    }
                    // componentData is passed as a JSON string, while component and styles are
                    // only added when present.
                    bundle.putString("componentData", componentData.toString())
                    if(!styles.isNullOrEmpty()) {
                        bundle.putString("styles", styles)
                    }
                    // If the response does not say otherwise, tapping the backdrop is allowed to
                    // close the survey.
                    bundle.putBoolean("backdropClose", surveyResponse.data?.backdropClose ?: true)
                    bundle.putString("CONTEXTUAL_DATA", contextualData)
                    putExtras(bundle)
                    // The stored context need not be an Activity, and starting an activity from a
                    // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )

        }
    }

    /**
     * The survey is shown only when there is no exception text and data is present. Otherwise any
     * exception is logged, and when both are absent nothing happens.
     */
    internal suspend fun checkAvailableSurvey(survey: DataState<BaseResponse>) {
        survey.let {
            if (it.exception.isNullOrEmpty() && it.data != null) showSurvey(it) else {
                it.exception?.let { exception -> co.touchlab.kermit.Logger.e(exception) }
            }
        }

    }
}
