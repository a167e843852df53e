/*
 * Checks that data given to Refiner.addToResponse is stored, passed to the survey activity, sent
 * with a submitted form and removed again by an empty attachToResponse.
 */
package io.refiner

import io.refiner.RefinerTesting.nextSurvey
import io.refiner.RefinerTesting.prefs
import io.refiner.RefinerTesting.start
import io.refiner.RefinerTesting.until
import io.refiner.ui.RefinerSurveyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RefinerContextualDataTest {
    @Test
    fun contextualData() {
        val server = start()
        Refiner.addToResponse(hashMapOf("source" to "export"))
        // The map is stored as JSON in the SDK's preferences under CONTEXTUAL_DATA.
        assertEquals("""{"source":"export"}""", prefs.getString("CONTEXTUAL_DATA", null))

        Refiner.showForm("editor-feedback", isPreview = true)
        var intent: android.content.Intent? = null
        until { nextSurvey()?.also { intent = it } != null }
        assertEquals("""{"source":"export"}""", intent!!.getStringExtra("CONTEXTUAL_DATA"))

        val activity = Robolectric.buildActivity(RefinerSurveyActivity::class.java, intent).setup().get()
        activity.page().postMessage(
            """{"name":"addToQueue","queueThis":[{"action":"submitForm","formUuid":"editor-feedback","data":{"easy":9}}]}"""
        )
        until { server.submissions.isNotEmpty() }
        // The server receives the stored data under contextual_data, ahead of the page's own
        // answer fields.
        assertEquals("""{"contextual_data":{"source":"export"},"easy":9}""", server.submissions[0].data.toString())

        Refiner.attachToResponse(hashMapOf())
        // An empty map removes the stored value rather than storing an empty object.
        assertNull(prefs.getString("CONTEXTUAL_DATA", null))
        server.close()
    }
}
