/*
 * Tracks an event and then a screen against the server from start(), and checks that each reaches
 * the server as one hit and queues the matching survey intent. After each track call the test
 * waits with until for the view model's state flow to carry data before it reads the server. The
 * event's form stays hidden until the clock is idled past its delay, and onBeforeShow sees its
 * uuid and config.
 */
package io.refiner

import android.content.Intent
import io.refiner.RefinerTesting.idle
import io.refiner.RefinerTesting.nextSurvey
import io.refiner.RefinerTesting.start
import io.refiner.RefinerTesting.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import refinerserver.RefinerServer.Hit

@RunWith(RobolectricTestRunner::class)
class RefinerTrackTest {
    @Test
    fun trackEventAndScreen() {
        val server = start()
        val beforeShow = mutableListOf<String>()
        Refiner.onBeforeShow { uuid, config -> beforeShow += "$uuid $config" }

        Refiner.trackEvent("photo_exported")
        until { Refiner.viewModel.trackEventStateFlow.value.data != null }
        assertEquals(listOf(Hit(null, "photo_exported")), server.events)
        // The form asks for 1500 ms on screen delay.
        assertNull(nextSurvey())
        // Advances the clock 1500 ms so the delayed form can be queued.
        idle(1500)
        val intent = nextSurvey()!!
        assertEquals("nps-export", intent.formUuid)
        assertEquals("survey", intent.getStringExtra("component"))
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(listOf("""nps-export {"title":"How was your export?"}"""), beforeShow)

        Refiner.trackScreen("Editor")
        until { Refiner.viewModel.trackScreenStateFlow.value.data != null }
        idle()
        assertEquals(listOf(Hit(null, "Editor")), server.screens)
        assertEquals("editor-feedback", nextSurvey()!!.formUuid)
        server.close()
    }
}
