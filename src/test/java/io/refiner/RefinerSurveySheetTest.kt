/*
 * Runs a survey through its sheet: showForm as a preview, the activity's fragment loading the
 * survey page, and messages posted to the page's JavaScript bridge for sizing, navigation, a
 * partial and a full submit and closing. The registered callbacks collect their calls in order. A
 * second activity from the same intent then checks that a dismissal is sent and reported instead
 * of a completion.
 */
package io.refiner

import android.content.Intent
import android.webkit.WebView
import io.refiner.RefinerTesting.idle
import io.refiner.RefinerTesting.nextSurvey
import io.refiner.RefinerTesting.start
import io.refiner.RefinerTesting.until
import io.refiner.ui.RefinerSurveyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import refinerserver.RefinerServer.Hit

@RunWith(RobolectricTestRunner::class)
class RefinerSurveySheetTest {
    @Test
    fun surveySheet() {
        val server = start()
        val calls = mutableListOf<String>()
        Refiner.onShow { calls += "show $it" }
        Refiner.onNavigation { uuid, _, progress -> calls += "navigation $uuid $progress" }
        Refiner.onComplete { uuid, data -> calls += "complete $uuid $data" }
        Refiner.onDismiss { calls += "dismiss $it" }
        Refiner.onClose { calls += "close $it" }
        Refiner.showForm("nps-export", isPreview = true)
        var intent: Intent? = null
        until(100) { nextSurvey()?.also { intent = it } != null }

        val controller = Robolectric.buildActivity(RefinerSurveyActivity::class.java, intent).setup()
        val activity = controller.get()
        val sheet = activity.supportFragmentManager.fragments.single() as io.refiner.ui.RefinerSurveyFragment
        assertTrue(sheet.dialog!!.isShowing)
        val webView = sheet.requireView().findViewById<WebView>(R.id.refiner_web_view)
        // The page URL is built from the server address, the project and the form uuid.
        assertEquals("${System.getProperty("io.refiner.url")}/mobile-sdk/v1/demo-project/survey-page?form=nps-export",
            shadowOf(webView).lastLoadedUrl)
        // Opening the sheet reports one view, with no contact since no user was identified.
        until { server.views == listOf(Hit(null, "nps-export")) }

        val page = activity.page()
        // A message that is not JSON must not stop the ones after it.
        page.postMessage("not json")
        page.postMessage("""{"name":"updateDimensions","dimensions":{"width":"12.5","height":"1"}}""")
        // Only the last height counts: 200 becomes 200 times the display density in pixels, for
        // example 400 at density 2, as checked below.
        page.postMessage("""{"name":"updateDimensions","dimensions":{"width":"360","height":"200"}}""")
        page.postMessage("""{"name":"navigatedTo","navigatedTo":{"formUuid":"nps-export","element":{"id":"score"},"progress":{"index":0}}}""")
        page.postMessage("""{"name":"addToQueue","queueThis":[{"action":"partialSubmitForm","formUuid":"nps-export","data":{"score":9}}]}""")
        page.postMessage("""{"name":"addToQueue","queueThis":[{"action":"submitForm","formUuid":"nps-export","data":{"score":9,"reason":"fast"}}]}""")
        page.postMessage("""{"name":"closingStarted"}""")
        page.postMessage("""{"name":"closingFinished"}""")
        idle()
        assertEquals((200 * activity.resources.displayMetrics.density).toInt(), webView.layoutParams.height)
        until { server.submissions.size == 2 }
        // Submissions may be recorded in either order; sorting puts the partial one first.
        assertEquals(listOf(true, false), server.submissions.sortedBy { !it.partial }.map { it.partial })
        // closingFinished finishes the activity.
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        // Neither the partial submit nor closingStarted produces a callback.
        assertEquals(listOf("show nps-export", "navigation nps-export {\"index\":0}",
            "complete nps-export {\"score\":9,\"reason\":\"fast\"}", "close nps-export"), calls)

        // Dismissed from the page: recorded as a dismissal, not a submit.
        calls.clear()
        val second = Robolectric.buildActivity(RefinerSurveyActivity::class.java, intent).setup()
        second.get().page().postMessage("""{"name":"addToQueue","queueThis":[{"action":"dismissForm","formUuid":"nps-export"}]}""")
        idle()
        until { server.dismissals.isNotEmpty() }
        assertEquals(listOf(Hit(null, "nps-export")), server.dismissals)
        // A dismissal calls onDismiss but not onClose.
        assertEquals(listOf("show nps-export", "dismiss nps-export"), calls)
        server.close()
    }
}
