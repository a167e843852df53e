/*
 * Checks identifyUser storing and sending a contact, later events carrying it, resetUser dropping
 * it while keeping the locale, and a call without a signature removing the stored one.
 */
package io.refiner

import io.refiner.RefinerTesting.prefs
import io.refiner.RefinerTesting.start
import io.refiner.RefinerTesting.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RefinerIdentifyUserTest {
    @Test
    fun identifyAndResetUser() {
        val server = start()
        Refiner.identifyUser("u1", linkedMapOf("plan" to "pro", "age" to 30), "de", "sig-1")
        until { "u1" in server.contacts }
        // linkedMapOf keeps the traits in insertion order, so the JSON on the server and in
        // preferences both read plan before age.
        assertEquals("""{"plan":"pro","age":30}""", server.contacts["u1"].toString())
        assertEquals("""{"plan":"pro","age":30}""", prefs.getString("USER_TRAITS", null))
        assertEquals(listOf("u1", "de", "sig-1"), listOf("USER_ID", "LOCALE", "SIGNATURE").map { prefs.getString(it, null) })

        // Later calls carry the stored contact (and the token the server gave, which it checks).
        Refiner.trackEvent("e1")
        until { server.events.isNotEmpty() }
        assertEquals("u1", server.events[0].contact)

        Refiner.resetUser()
        assertNull(prefs.getString("USER_ID", null))
        assertNull(prefs.getString("USER_TRAITS", null))
        // resetUser clears the user id and traits only; the locale stays, and events after it
        // carry no contact.
        assertEquals("de", prefs.getString("LOCALE", null))
        Refiner.trackEvent("e2")
        until { server.events.size == 2 }
        assertNull(server.events[1].contact)

        // A null signature removes the stored one.
        Refiner.identifyUser("u2")
        assertNull(prefs.getString("SIGNATURE", null))
        server.close()
    }
}
