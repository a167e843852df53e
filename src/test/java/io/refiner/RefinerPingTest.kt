/*
 * Checks that ping opens no survey for an anonymous contact and opens the matching form once the
 * contact has the plan trait.
 */
package io.refiner

import io.refiner.RefinerTesting.idle
import io.refiner.RefinerTesting.nextSurvey
import io.refiner.RefinerTesting.start
import io.refiner.RefinerTesting.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RefinerPingTest {
    /**
     * Waits for the ping answer, then idles so the activity it starts is recorded before
     * nextSurvey is read.
     */
    private fun sendPing() {
        Refiner.ping()
        until { Refiner.viewModel.pingStateFlow.value.data != null }
        idle()
    }

    @Test
    fun ping() {
        val server = start()
        sendPing()
        assertNull(nextSurvey())

        // A form whose audience matches the contact's traits is due for that contact.
        Refiner.identifyUser("u7", linkedMapOf("plan" to "pro"))
        until { "u7" in server.contacts }
        sendPing()
        val intent = nextSurvey()!!
        assertEquals("pro-welcome", intent.formUuid)
        // The form's settings reach the survey activity as intent extras.
        assertEquals(false, intent.getBooleanExtra("backdropClose", true))
        assertEquals("""{"primary_color":"#2E7D32"}""", intent.getStringExtra("styles"))
        server.close()
    }
}
