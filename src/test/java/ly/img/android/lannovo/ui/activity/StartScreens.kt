package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import ly.img.android.lannovo.backend.model.state.ColorAdjustmentSettings
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiStateMenu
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
        editor.stateHandler[ly.img.android.lannovo.backend.model.state.AudioOverlaySettings::class].audioOverlay =
            config.AudioAsset("track", ly.img.android.lannovo.backend.decoder.AudioSource(track), audio?.name ?: "Tone", "Made up")
        editor.stateHandler[UiStateMenu::class].openTool("imgly_tool_audio_overlay_options")
        shot(editor, "video_3_audio_options")
    }
}
