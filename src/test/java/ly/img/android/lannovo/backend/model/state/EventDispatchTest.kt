/*
 * Checks on which thread StateHandler delivers dispatched events and when models see them. Events
 * are dispatched from a named thread, and recording subclasses note the thread each callback ran
 * on. The main looper is idled before any assertion that depends on main-thread delivery. The
 * second test checks that a settings write reaches HistoryState at once and that an unregistered
 * model gets no more events.
 */
package ly.img.android.lannovo.backend.model.state

import android.os.Looper
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import product.Product
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventDispatchTest {

    class RecordingShowState : EditorShowState() {
        /**
         * Maps callback name to thread name; workerDone opens once onSizeChanged has run, which
         * the test expects on EditorWorker.
         */
        val threads = HashMap<String, String>()
        val workerDone = CountDownLatch(1)
        override fun onTransformationReverted() { threads["revert"] = Thread.currentThread().name }
        override fun onTransformationChanged(transformSettings: TransformSettings) { threads["rotation"] = Thread.currentThread().name }
        override fun onSizeChanged(loadState: LoadState) { threads["size"] = Thread.currentThread().name; workerDone.countDown() }
    }

    class RecordingTransform : TransformSettings() {
        var loaded = 0
        override fun onSourceInfoLoaded(loadState: LoadState) { loaded++ }
    }

    private val handler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList(Product.LANNOVO))

    private fun dispatchFrom(name: String, vararg events: String) {
        // join makes the dispatch calls finish before the test goes on, so only work posted
        // elsewhere is still pending.
        Thread({ events.forEach { handler.dispatchEvent(it) } }, name).apply { start(); join() }
    }

    @Test
    fun eventDispatch() {
        val history = handler[HistoryState::class]
        dispatchFrom("other", "LoadSettings.SOURCE")
        // Nothing yet: the start state is set only when the main looper runs.
        assertNull(history.startState)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(history.startState)

        val show = handler[RecordingShowState::class]
        dispatchFrom("other", "TransformSettings.STATE_REVERTED", "TransformSettings.ROTATION", "EditorShowState.CHANGE_SIZE")
        show.workerDone.await(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("other", show.threads["revert"])
        assertEquals(Looper.getMainLooper().thread.name, show.threads["rotation"])
        assertEquals("EditorWorker", show.threads["size"])

        // Dispatched before RecordingTransform exists; the model created next still receives it
        // once the main looper is idled, so loaded is 1.
        handler.dispatchEvent("LoadState.SOURCE_INFO")
        val transform = handler[RecordingTransform::class]
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, transform.loaded)
    }

    @Test
    fun settingsWriteReachesTablesAndUnregisterStopsThem() {
        val transform = handler[RecordingTransform::class]
        handler[LoadSettings::class].sourceUri = android.net.Uri.parse("file:///a.jpg")
        // No looper idle here: the write sets the start state synchronously.
        assertNotNull(handler[HistoryState::class].startState)
        handler.unregister(transform)
        handler.dispatchEvent("LoadState.SOURCE_INFO")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, transform.loaded)
    }
}
