/*
 * Opens the survey page in a bottom sheet, and records the form as shown as soon as the view is
 * set up. Every page callback is posted to the main thread. A submit or a dismissal sets the
 * finished flag, so any later dismissal or cancel records nothing. Each dismissal of the sheet
 * runs the host's finish callback, if one is set.
 */
package io.refiner.ui

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.databinding.ViewDataBinding
import co.touchlab.kermit.Logger
import io.refiner.R
import io.refiner.Refiner
import io.refiner.shared.LibKoinComponent
import io.refiner.shared.ext.addUpdateJsoObject
import io.refiner.ui.base.BaseBottomSheetDialogFragment
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The survey sheet: a WebView on the survey page of the form in the "componentData" argument. The
 * page reports through [RefinerSurveyJavaScriptInterface]; its queued actions (`submitForm`,
 * `partialSubmitForm`, `dismissForm`, each with `formUuid` and, for submits, `data` and `answerId`)
 * go to the view model and the host callbacks.
 */
internal class RefinerSurveyFragment :
    BaseBottomSheetDialogFragment<ViewDataBinding>(R.layout.refiner_fragment_survey), LibKoinComponent {

    private val viewModel: RefinerSurveyViewModel by lazy { getKoin().get() }
    private val mainHandler = Handler(Looper.getMainLooper())
    private var activityFinishCallback: (() -> Unit)? = null
    /**
     * Filled in by onInitDataBinding. Actions that name no form fall back to this uuid.
     */
    private var formUuid = ""
    /** Set once the form was submitted or dismissed, so closing the sheet records nothing more. */
    private var finished = false

    fun setActivityFinishCallback(callback: () -> Unit) {
        activityFinishCallback = callback
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onInitDataBinding() {
        val args = requireArguments()
        // Reads "uuid" from the componentData JSON; a missing argument or key leaves the uuid
        // empty.
        formUuid = args.getString("componentData")?.let {
            Json.parseToJsonElement(it).jsonObject["uuid"]?.jsonPrimitive?.contentOrNull
        } ?: ""
        // Back press and outside taps close the sheet unless backdropClose is false.
        // closingStarted later turns this off.
        isCancelable = args.getBoolean("backdropClose", true)
        val webView = binding.root.findViewById<WebView>(R.id.refiner_web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.webViewClient = WebViewClient()
        // The page calls back on a background thread: everything is handed to the main thread.
        webView.addJavascriptInterface(MessageBridge(
            RefinerSurveyJavaScriptInterface(
                updateDimensions = { _, height -> onMain { resize(webView, height) } },
                movingStarted = { newHeight -> onMain { resize(webView, newHeight) } },
                closingStarted = { onMain { isCancelable = false } },
                closingFinished = { onMain { if (dialog != null) dismiss() } },
                addToQueue = { queue -> onMain { queue.forEach { runAction(it.jsonObject) } } },
                navigatedTo = { uuid, element, progress ->
                    onMain { Refiner.onNavigationCallback?.invoke(uuid, element, progress) }
                },
            )),
            JAVASCRIPT_INTERFACE
        )
        val projectId = viewModel.refinerConfigs.projectId
        // The URL joins the environment's base URL, the project id and the form uuid, for example
        // base/mobile-sdk/v1/P1/survey-page?form=F1.
        webView.loadUrl("${viewModel.appInfo.environment.url}/mobile-sdk/v1/$projectId/survey-page?form=$formUuid")
        // Reported to the server and the host before the page has loaded.
        viewModel.markFormAsShown(formUuid)
        Refiner.onShowCallback?.invoke(formUuid)
    }

    override fun onStart() {
        super.onStart()
        setFullscreen()
    }

    private fun runAction(action: JsonObject) {
        val uuid = action["formUuid"]?.jsonPrimitive?.contentOrNull ?: formUuid
        when (action["action"]?.jsonPrimitive?.contentOrNull) {
            "submitForm" -> {
                // Set before sending, so cancelling the sheet after a submit does not also record
                // a dismissal.
                finished = true
                viewModel.submitForm(answers(action), action["answerId"], uuid)
                // The host gets the page's data as posted, without the contextual data that goes
                // to the server.
                Refiner.onCompleteCallback?.invoke(uuid, action["data"] ?: JsonObject(emptyMap()))
            }
            "partialSubmitForm" -> viewModel.partialSubmitForm(answers(action), action["answerId"], uuid)
            "dismissForm" -> dismissed(uuid)
        }
    }

    /** The page's answers with the host's contextual data added. */
    private fun answers(action: JsonObject): JsonObject {
        // Data that is missing, or is not a JSON object, is sent as an empty object.
        val data = action["data"] as? JsonObject ?: JsonObject(emptyMap())
        val contextual = arguments?.getString("CONTEXTUAL_DATA") ?: return data
        // The page's answers are merged, through addUpdateJsoObject, into an object that holds the
        // contextual data under contextual_data.
        return JsonObject(mapOf("contextual_data" to Json.parseToJsonElement(contextual))).addUpdateJsoObject(data)
    }

    private fun dismissed(uuid: String) {
        // Stops a second dismissal from being recorded, for example a dismiss action followed by
        // the sheet being cancelled, and stops a dismissal after a submit.
        if (finished) return
        finished = true
        viewModel.dismissForm(uuid)
        Refiner.onDismissCallback?.invoke(uuid)
    }

    private fun resize(webView: WebView, height: Int) {
        webView.layoutParams = webView.layoutParams.apply {
            // The page reports its height in dp; on a screen of density 2.75, a height of 200
            // becomes 550 px.
            this.height = (height * resources.displayMetrics.density).toInt()
        }
    }

    private fun onMain(block: () -> Unit) {
        // Posting defers the block even when already on the main thread, so page events run in the
        // order they arrived.
        mainHandler.post(block)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dismissed(formUuid)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activityFinishCallback?.invoke()
    }

    /** What the page posts goes to [target]; a message it cannot read is logged and dropped. */
    internal class MessageBridge(private val target: RefinerSurveyJavaScriptInterface) {
        @JavascriptInterface
        fun postMessage(message: String?) {
            try {
                // Only IllegalArgumentException is caught here; any other exception thrown by
                // target.postMessage propagates.
                target.postMessage(message)
            } catch (e: IllegalArgumentException) {
                Logger.w { "Survey page message refused: $e" }
            }
        }
    }

    companion object {
        /**
         * The name under which the bridge object is exposed to the page's JavaScript.
         */
        const val JAVASCRIPT_INTERFACE = "RefinerSurvey"
    }
}
