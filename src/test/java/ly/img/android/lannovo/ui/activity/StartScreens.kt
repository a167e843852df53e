package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import android.os.Looper
import giphy.api.Giphy
import giphyserver.GiphyServer
import java.time.Duration
import ly.img.android.lannovo.ui.panels.StickerOptionToolPanel
import org.robolectric.Shadows.shadowOf
import ly.img.android.lannovo.backend.model.state.ColorAdjustmentSettings
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.FocusSettings
import ly.img.android.lannovo.backend.model.state.LoadState
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.TextToolPanel
import resources.R
import ly.img.android.lannovo.ui.panels.ObviLixToolPanel
import ly.img.android.lannovo.ui.panels.item.ToolPanelItem
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start under Robolectric (see README): the launcher on the image given as -Dimage=path (a made-up
 * JPEG without it), followed into the editor; writes a PNG of each screen it reaches to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartScreens {
    private val dir = File("target/screens").apply { mkdirs() }

    private fun shot(activity: Activity, name: String) {
        EditorTesting.idle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screens/$name.png")
    }

    @Test
    fun start() {
        val image = System.getProperty("image")?.takeIf { it.isNotEmpty() }?.let(::File) ?: EditorTesting.jpeg(640, 480)
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(image))
        shot(editor, "1_main_menu")

        val menu = editor.stateHandler[UiStateMenu::class]
        for (tool in editor.stateHandler[UiConfigMainMenu::class].toolList) {
            menu.openTool(tool.getToolId())
            shot(editor, "2_" + tool.getToolId())
            menu.notifyCancelClicked()
        }

        editor.stateHandler[ColorAdjustmentSettings::class].brightness = 0.5f
        menu.notifyCloseClicked()
        shot(editor, "3_close_confirm")
    }

    /**
     * The start on a video: the launcher on the clip given as -Dvideo=path (its metadata and frames read by the JVM's
     * decoder are not to be had, so the runner registers the file with Robolectric's retriever shadow as the host would:
     * -Dvideo.duration=ms, default 5000), or on a made-up clip; PNGs of the main menu and the video tools.
     */
    @Test
    fun startOnVideo() {
        val video = System.getProperty("video")?.takeIf { it.isNotEmpty() }?.let(::File)
            ?.also { VideoTesting.register(it, System.getProperty("video.duration")?.toLongOrNull() ?: 5000) } ?: VideoTesting.clip()
        val editor = EditorTesting.followIntoEditor(VideoTesting.launcher(video))
        shot(editor, "video_1_main_menu")
        val menu = editor.stateHandler[UiStateMenu::class]
        for (tool in listOf("imgly_tool_trim", "imgly_tool_composition")) {
            menu.openTool(tool)
            shot(editor, "video_2_$tool")
            menu.notifyCancelClicked()
        }
    }

    /** The transform, filter, adjustment, overlay and frame tools, each showing its lists (one entry chosen). */
    @Test
    fun tools() {
        val image = System.getProperty("image")?.takeIf { it.isNotEmpty() }?.let(::File) ?: EditorTesting.jpeg(640, 480)
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(image))
        val menu = editor.stateHandler[UiStateMenu::class]
        for ((tool, list) in listOf("imgly_tool_transform" to R.id.optionList, "imgly_tool_filter" to R.id.filterList,
            "imgly_tool_adjustment" to R.id.optionList, "imgly_tool_overlay" to R.id.optionList, "imgly_tool_frame" to R.id.optionList)) {
            menu.openTool(tool)
            EditorTesting.idle()
            menu.currentTool.toolView.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(1)?.let {
                (it.itemView.findViewById<View>(R.id.content_holder) ?: it.itemView).performClick()
            }
            shot(editor, "4_" + tool)
            menu.notifyCancelClicked()
        }
    }

    /** Brush and focus: a stroke drawn across the preview with the colour list shown, then a radial focus picked and moved. */
    @Test
    fun brushAndFocus() {
        val image = System.getProperty("image")?.takeIf { it.isNotEmpty() }?.let(::File) ?: EditorTesting.jpeg(640, 480)
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(image))
        val menu = editor.stateHandler[UiStateMenu::class]
        val size = editor.stateHandler[LoadState::class].imageSize
        val points = floatArrayOf(0.2f * size.width, 0.3f * size.height, 0.5f * size.width, 0.6f * size.height, 0.8f * size.width, 0.4f * size.height)
        editor.stateHandler[EditorShowState::class].obtainImageTransformation().mapPoints(points)
        val preview = editor.findViewById<View>(resources.R.id.editorImageView)
        menu.openTool("imgly_tool_brush")
        EditorTesting.idle()
        for (i in 0 until 3) {
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == 2) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, points[i * 2], points[i * 2 + 1], 0))
        }
        menu.currentTool.toolView.findViewById<View>(resources.R.id.colorList).visibility = View.VISIBLE
        shot(editor, "4_brush_stroke")
        menu.notifyAcceptClicked()
        menu.openTool("imgly_tool_focus")
        val focusTypes = menu.currentTool.toolView.findViewById<RecyclerView>(resources.R.id.optionList).adapter as ItemListAdapter
        focusTypes.performClick(focusTypes.items[1])
        val center = floatArrayOf(0.5f * size.width, 0.5f * size.height).also { editor.stateHandler[EditorShowState::class].obtainImageTransformation().mapPoints(it) }
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, center[0], center[1], 0))
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, center[0] + 40, center[1], 0))
        println("focus: " + editor.stateHandler[FocusSettings::class].focusType)
        shot(editor, "4_focus_radial") // while the area is dragged, its handles show
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, center[0] + 40, center[1], 0))
    }

    /** Places a sticker: the sticker tool, the options tool of the placed sticker, the Giphy picker on the replacement server. */
    @Test
    fun stickers() {
        val server = GiphyServer()
        System.setProperty(Giphy.BASE_URL_PROPERTY, server.url)
        System.setProperty(LauncherActivity.GIPHY_API_KEY_PROPERTY, "local-replacement-server")
        try {
            val image = System.getProperty("image")?.takeIf { it.isNotEmpty() }?.let(::File) ?: EditorTesting.jpeg(640, 480)
            val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(image))
            val menu = editor.stateHandler[UiStateMenu::class]
            fun click(id: Int, position: Int) {
                menu.currentTool.toolView.findViewById<RecyclerView>(id).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
                EditorTesting.idle()
            }
            menu.openTool(StickerOptionToolPanel.SELECTION_TOOL_ID)
            shot(editor, "4_sticker_tool")
            click(resources.R.id.sticker_grid_list, 0)
            shot(editor, "5_sticker_options")
            menu.notifyAcceptClicked() // back to the sticker tool
            click(resources.R.id.optionList, 2) // the Giphy category
            val end = System.currentTimeMillis() + 10000
            while (System.currentTimeMillis() < end && server.requests.none { it.contains("trending") }) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            }
            repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(25) }
            shot(editor, "6_giphy_picker")
        } finally {
            server.close()
            System.clearProperty(Giphy.BASE_URL_PROPERTY)
            System.clearProperty(LauncherActivity.GIPHY_API_KEY_PROPERTY)
        }
    }

    /** Adds a text through the text tool and shows the editor with the text layer selected (its frame and handles drawn). */
    @Test
    fun text() {
        val image = System.getProperty("image")?.takeIf { it.isNotEmpty() }?.let(::File) ?: EditorTesting.jpeg(360, 480)
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(image))
        val menu = editor.stateHandler[UiStateMenu::class]
        menu.openTool(TextToolPanel.TOOL_ID)
        EditorTesting.idle()
        menu.currentTool.toolView.findViewById<EditText>(R.id.textInput).setText("Hello world")
        shot(editor, "7_text_tool")
        menu.notifyAcceptClicked()
        shot(editor, "8_text_selected")
    }

    /** Text design: the text-design tool opened from the main menu, a text typed and accepted; its options tool shows. */
    @Test
    fun textDesign() {
        val image = System.getProperty("image")?.takeIf { it.isNotEmpty() }?.let(::File) ?: EditorTesting.jpeg(640, 480)
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(image))
        val tools = editor.findViewById<RecyclerView>(resources.R.id.optionList).adapter as ItemListAdapter
        tools.performClick(tools.items.first { (it as? ToolPanelItem)?.getToolId() == ObviLixToolPanel.TOOL_ID })
        val menu = editor.stateHandler[UiStateMenu::class]
        menu.currentTool.toolView.findViewById<EditText>(resources.R.id.textInput).setText("Summer sale")
        editor.findViewById<View>(resources.R.id.toolAccept).performClick()
        EditorTesting.idle()
        shot(editor, "9_" + menu.currentToolId)
    }

    /**
     * The audio tool on a video (-Dvideo as above): the track given as -Daudio=path (a 16-bit PCM WAV; its samples are
     * handed to Robolectric's extractor shadow as the host would), or a made-up tone, laid over the video; PNG of the
     * audio options.
     */
    @Test
    fun startOnVideoAudio() {
        val video = System.getProperty("video")?.takeIf { it.isNotEmpty() }?.let(::File)
            ?.also { VideoTesting.register(it, System.getProperty("video.duration")?.toLongOrNull() ?: 5000) } ?: VideoTesting.clip()
        val audio = System.getProperty("audio")?.takeIf { it.isNotEmpty() }?.let(::File)
        val samples = audio?.readBytes()?.let { bytes ->
            java.nio.ByteBuffer.wrap(bytes, 44, bytes.size - 44).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                .let { ShortArray(it.remaining()).apply { it.get(this) } }
        } ?: ShortArray(44100 * 2 * 3) { (8000 * Math.sin(it / 2 * 2 * Math.PI * 440 / 44100)).toInt().toShort() }
        val track = AudioTesting.register(audio ?: File.createTempFile("track", ".wav"), samples)
        val editor = EditorTesting.followIntoEditor(VideoTesting.launcher(video))
        val asset = config.AudioAsset("track", ly.img.android.lannovo.backend.decoder.AudioSource(track), audio?.name ?: "Tone", "Made up")
        editor.stateHandler[ly.img.android.lannovo.backend.model.state.AssetConfig::class].addAssets(asset)
        editor.stateHandler[ly.img.android.lannovo.ui.model.state.UiConfigAudio::class].audioTrackLists.add(
            ly.img.android.lannovo.ui.panels.item.AudioTrackGroupItem("all", "All", listOf(ly.img.android.lannovo.ui.panels.item.AudioTrackItem("track", null))))
        editor.stateHandler[UiStateMenu::class].openTool("imgly_tool_audio_gallery")
        shot(editor, "video_3_audio_gallery")
        editor.stateHandler[UiStateMenu::class].notifyCancelClicked()
        editor.stateHandler[ly.img.android.lannovo.backend.model.state.AudioOverlaySettings::class].audioOverlay = asset
        editor.stateHandler[UiStateMenu::class].openTool("imgly_tool_audio_overlay_options")
        EditorTesting.idle()
        // The waveform is made on the editor's worker thread: shoot once a task queued after it has run.
        val waveFormMade = java.util.concurrent.CountDownLatch(1)
        object : ly.img.android.lannovo.utils.ThreadUtils.WorkerThreadRunnable("waveFormMade") { override fun run() = waveFormMade.countDown() }.execute()
        while (!waveFormMade.await(20, java.util.concurrent.TimeUnit.MILLISECONDS)) EditorTesting.idle()
        shot(editor, "video_3_audio_options")
    }
}
