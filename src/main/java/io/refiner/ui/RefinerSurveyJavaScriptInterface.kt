/*
 * Receives messages posted from the survey web page and routes each to one of six optional
 * callbacks. postMessage parses the string as a JSON object and picks a branch by its name field.
 * It reads that message's fields and invokes the callback only when every required field is
 * present. Unknown or missing names are ignored.
 */
package io.refiner.ui

import android.webkit.JavascriptInterface
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** @suppress */
public class RefinerSurveyJavaScriptInterface(
    private val updateDimensions: ((width: Int, height: Int) -> Unit)? = null,
    private val movingStarted: ((newHeight: Int) -> Unit)? = null,
    private val closingStarted: (() -> Unit)? = null,
    private val closingFinished: (() -> Unit)? = null,
    private val addToQueue: ((queueThis: JsonArray) -> Unit)? = null,
    private val navigatedTo: ((formUuid: String, element: Any, progress: Any) -> Unit)? = null
) {
    @JavascriptInterface
    public fun postMessage(results: String?) {
        // A null results becomes the text "null" through toString, which parses as JSON null and
        // makes jsonObject throw; any other non-object JSON throws the same way.
        val json = Json.Default.parseToJsonElement(results.toString()).jsonObject
        val name = json["name"]?.jsonPrimitive?.contentOrNull
        when (name) {
            "updateDimensions" -> {
                val dimensions = json["dimensions"]?.jsonObject
                // Values go through content and then toInt, so both "320" and 320 give 320, while
                // 320.5 throws NumberFormatException.
                val width = dimensions?.get("width")?.jsonPrimitive?.content?.toInt()
                val height = dimensions?.get("height")?.jsonPrimitive?.content?.toInt()
                if (width != null && height != null) {
                    updateDimensions?.invoke(width, height)
                }
            }

            "movingStarted" -> {
                val newHeight = json["newHeight"]?.jsonPrimitive?.content?.toInt()
                if (newHeight != null) {
                    movingStarted?.invoke(newHeight)
                }
            }

            "closingStarted" -> {
                closingStarted?.invoke()
            }

            "closingFinished" -> {
                closingFinished?.invoke()
            }

            "addToQueue" -> {
                val queueThis = json["queueThis"]?.jsonArray
                if (queueThis != null) {
                    addToQueue?.invoke(queueThis)
                }
            }

            "navigatedTo" -> {
                // element and progress must be JSON objects; they are passed on as JsonObject even
                // though the callback declares them as Any.
                val navigatedTo = json["navigatedTo"]?.jsonObject
                val formUuid = navigatedTo?.get("formUuid")?.jsonPrimitive?.content
                val element = navigatedTo?.get("element")?.jsonObject
                val progress = navigatedTo?.get("progress")?.jsonObject
                if (formUuid != null && element != null && progress != null) {
                    // The this qualifier selects the callback property, because the local
                    // navigatedTo shadows it here.
                    this.navigatedTo?.invoke(formUuid, element, progress)
                }
            }
        }
    }
}
