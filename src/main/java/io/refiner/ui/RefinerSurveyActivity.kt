/*
 * Hosts the survey as a dialog fragment in an otherwise empty activity, passing the launching
 * intent's extras to RefinerSurveyFragment and finishing when the fragment asks. The form uuid
 * read from the componentData extra is kept so onDestroy can report it through
 * Refiner.onCloseCallback.
 */
package io.refiner.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.refiner.R
import io.refiner.Refiner
import io.refiner.shared.ext.AnySerializer
import io.refiner.shared.ext.toJsonElement
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** @suppress */
internal class RefinerSurveyActivity : AppCompatActivity() {

    private var formId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey_refiner)
        val fragment = RefinerSurveyFragment()

        intent?.extras?.getString("componentData")
            ?.let {
                // formId stays null when componentData is absent or lacks a uuid key, and then
                // onDestroy reports nothing.
                formId = (
                    Json.Default.decodeFromString(AnySerializer, it)
                ).toJsonElement().jsonObject["uuid"]?.jsonPrimitive?.content
            }
        fragment.arguments = intent?.extras
        fragment.setActivityFinishCallback {
            finish()
        }
        fragment.show(supportFragmentManager, fragment.tag)
    }

    override fun onDestroy() {
        formId?.let {
            Refiner.onCloseCallback?.invoke(it)
        }
        super.onDestroy()
    }
}
