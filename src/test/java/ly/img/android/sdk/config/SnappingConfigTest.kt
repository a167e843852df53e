/*
 * Drives sticker gestures in a running editor to check the snapping settings kept in
 * StickerLayer's static fields: a left snap line, centre snapping and rotation snap points. Each
 * test sets those fields, adds a sticker through the sticker tool, and sends synthetic touch
 * events to the preview view. It then compares the sticker's rect in view pixels with snap lines
 * measured from the visible stage. The screen size is fixed, so the pixel layout stays the same
 * from run to run.
 */
package ly.img.android.sdk.config

import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import ly.img.android.lannovo.backend.layer.StickerLayer
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.lannovo.ui.activity.EditorTesting
import ly.img.android.lannovo.ui.panels.StickerToolTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import resources.R

/** The snapping settings `Configuration.applyOn` writes onto the sticker layer, honoured by a sticker's gestures. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp")
class SnappingConfigTest {
    /**
     * Saved so that the static rotation snap points changed by a test can be put back.
     */
    private val points = StickerLayer.SORTED_ROTATION_SNAP_POINTS

    @After
    fun restore() {
        // The statics are shared across tests; this reset leaves no left snap line (NaN) and
        // centre snapping on, which later tests assume.
        StickerLayer.SORTED_ROTATION_SNAP_POINTS = points
        StickerLayer.snapToLeft = Float.NaN
        StickerLayer.snapToHorizontalCenter = true
    }

    /**
     * Set by addSticker; reading any of these before it runs throws.
     */
    private lateinit var preview: View
    private lateinit var sticker: ImageStickerLayerSettings
    private lateinit var show: EditorShowState

    /** A sticker added through the sticker tool. */
    private fun addSticker() {
        val editor = StickerToolTest.openStickerTool()
        // Opens category row 1, then adds the first sticker of its grid.
        StickerToolTest.click(editor, R.id.optionList, 1)
        StickerToolTest.click(editor, R.id.sticker_grid_list, 0)
        sticker = editor.stateHandler[LayerListSettings::class].selectedLayer as ImageStickerLayerSettings
        show = editor.stateHandler[EditorShowState::class]
        preview = editor.findViewById(R.id.editorImageView)
    }

    /** The sticker's rect in view pixels (unturned). */
    private fun viewRect() = RectF((sticker.layer as StickerLayer).stickerRect()).also { show.obtainImageTransformation().mapRect(it) }

    /** The snap line [share] of the stage's width right of its left edge. */
    private fun leftLine(share: Float) = show.obtainVisibleRect().let { it.left + share * it.width() }

    private fun touch(action: Int, vararg p: Float) {
        // p holds x, y pairs, one per pointer, and pointer i gets id i.
        val n = p.size / 2
        val properties = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = p[it * 2]; y = p[it * 2 + 1]; pressure = 1f; size = 1f } }
        // Times, meta and button state, device, edge flags, source and flags are all 0; the idle
        // call lets the editor react before the next event.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        EditorTesting.idle()
    }

    /** Drags the sticker by [dx] view pixels. */
    private fun drag(dx: Float) {
        // A single finger goes down on the sticker's centre, makes one move of dx and lifts there.
        val r = viewRect()
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY())
        touch(MotionEvent.ACTION_MOVE, r.centerX() + dx, r.centerY())
        touch(MotionEvent.ACTION_UP, r.centerX() + dx, r.centerY())
    }

    /** Turns the sticker by [degrees] with two fingers about its centre. */
    private fun turn(degrees: Double) {
        val r = viewRect()
        val (x, y) = r.centerX() to r.centerY()
        // Both fingers start 40 px left and right of the centre and end on a line at the given
        // angle; for 89°, dx ≈ 0.70 and dy ≈ 39.99.
        val dx = (40 * Math.cos(Math.toRadians(degrees))).toFloat()
        val dy = (40 * Math.sin(Math.toRadians(degrees))).toFloat()
        touch(MotionEvent.ACTION_DOWN, x - 40, y)
        // The second finger is pointer index 1, so the index is packed into the action bits.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 40, y, x + 40, y)
        touch(MotionEvent.ACTION_MOVE, x - dx, y - dy, x + dx, y + dy)
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - dx, y - dy, x + dx, y + dy)
        // Only the first finger is left down when it lifts.
        touch(MotionEvent.ACTION_UP, x - dx, y - dy)
    }

    @Test
    fun stickerSnapsToConfiguredEdgeAndAngles() {
        // The snap line lies at 10% of the visible width from its left edge.
        StickerLayer.snapToLeft = 0.1f
        addSticker()
        // The drag stops 4 px right of the line, and the sticker is expected to snap onto it
        // within 0.5 px.
        drag(leftLine(0.1f) - viewRect().left + 4f)
        assertEquals(leftLine(0.1f), viewRect().left, 0.5f)

        turn(89.0)
        // 89° is expected to snap to 90°.
        assertEquals(90f, sticker.rotation, 0.01f)
        StickerLayer.SORTED_ROTATION_SNAP_POINTS = FloatArray(0) // rotation.enabled = false
        addSticker()
        turn(89.0)
        // Without snap points the 89° turn is kept.
        assertEquals(89f, sticker.rotation, 0.1f)
    }

    @Test
    fun nanEdgeAndCentreOffDoNotSnap() {
        // The left edge is still NaN here, as restore leaves it.
        StickerLayer.snapToHorizontalCenter = false
        addSticker()
        drag(leftLine(0.1f) - viewRect().left + 4f)
        // The left edge stays 4 px right of the 10% line, because no edge snap applies.
        assertEquals(leftLine(0.1f) + 4f, viewRect().left, 0.5f)
        drag(leftLine(0.5f) - 3f - viewRect().centerX())
        // The centre stays 3 px left of the middle line, because centre snapping is off.
        assertEquals(leftLine(0.5f) - 3f, viewRect().centerX(), 0.5f)
    }
}
