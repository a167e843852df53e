/*
 * Checks that a call before initialize is refused with a log line and never sent, and that
 * initialize stores the project id, logs success and sets up the kermit logger.
 */
package io.refiner

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import io.refiner.RefinerTesting.prefs
import io.refiner.RefinerTesting.start
import io.refiner.RefinerTesting.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RefinerInitializeTest {
    @Test
    fun initialize() {
        Refiner.trackEvent("photo_exported")
        assertTrue(ShadowLog.getLogsForTag("Refiner").any { it.msg.startsWith("Please initialize Refiner") })

        val server = start(debug = true)
        // start(debug = true) initializes with the server's project, which is saved under
        // PROJECT_ID.
        assertEquals(server.project, prefs.getString("PROJECT_ID", null))
        assertTrue(ShadowLog.getLogsForTag("Refiner").any { it.msg == "Refiner SDK is initialized successfully! 1.2.2" })
        // With debug on, the logger's lowest severity is Info and its tag is Refiner.
        assertEquals(Severity.Info, Logger.config.minSeverity)
        assertEquals("Refiner", Logger.tag)

        Refiner.trackEvent("app_opened")
        until { server.events.isNotEmpty() }
        // The call refused before initialize never reached the server.
        assertEquals(listOf(refinerserver.RefinerServer.Hit(null, "app_opened")), server.events)
        server.close()
    }
}
