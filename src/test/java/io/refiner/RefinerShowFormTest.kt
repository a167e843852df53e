/*
 * Checks that showForm opens a due form, that a form marked as shown opens again only as a
 * preview, and that an unknown form opens nothing even as a preview.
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
class RefinerShowFormTest {
    private fun showForm(uuid: String, preview: Boolean = false) {
        Refiner.showForm(uuid, preview)
        until { Refiner.viewModel.showFormStateFlow.value.data != null }
        idle()
    }

    @Test
    fun showFormAndPreview() {
        val server = start()
        showForm("editor-feedback")
        // nextSurvey takes the started activity off Robolectric's queue, so each later null means
        // nothing new was started.
        assertEquals("editor-feedback", nextSurvey()!!.formUuid)

        // Once seen it is no longer due: only a preview shows it again.
        Refiner.viewModel.markFormAsShown("editor-feedback")
        // markFormAsShown reports a view to the server.
        until { server.views.isNotEmpty() }
        showForm("editor-feedback")
        assertNull(nextSurvey())
        showForm("editor-feedback", preview = true)
        assertEquals("editor-feedback", nextSurvey()!!.formUuid)

        showForm("no-such-form", preview = true)
        assertNull(nextSurvey())
        server.close()
    }
}
