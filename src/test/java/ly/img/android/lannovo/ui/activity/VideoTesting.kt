package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import appcontext.ContextHolder
import ly.img.android.lannovo.backend.model.state.LoadSettings
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import product.Product
import java.io.File

/** Videos for the editor: the device's decoder is Robolectric's, so a clip's metadata and frames are handed to its shadows as the host would. */
object VideoTesting {
    /** Registers [file] as a [width] x [height] video of [durationMs] with a frame each second (each a colour of its own); returns its Uri. */
    fun register(file: File, durationMs: Long, width: Int = 320, height: Int = 180): Uri {
        val uri = Uri.fromFile(file)
        val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs.toString())
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width.toString())
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height.toString())
        for (second in 0..durationMs / 1000) {
            val frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(frameColor(second)) }
            ShadowMediaMetadataRetriever.addFrame(source, second * 1_000_000L, frame)
        }
        return uri
    }

    fun frameColor(second: Long) = android.graphics.Color.rgb((40 * second % 256).toInt(), 120, 200)

    /** A made-up clip (a file of a few bytes) of [durationMs] and [width] x [height], registered with the shadows. */
    fun clip(durationMs: Long = 5000, width: Int = 320, height: Int = 180): File =
        File.createTempFile("clip", ".mp4").apply { writeBytes(byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112)); register(this, durationMs, width, height) }

    /** The launcher started on [video] (its intent data, of type video/mp4). */
    fun launcher(video: File = clip()): Activity =
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4")).setup().get()

    /** The editor on [video] with a video settings list set up by [configure], started by PhotoEditorBuilder. */
    fun startEditor(video: File, configure: (SettingsList) -> Unit): PhotoEditorActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        ContextHolder.setContext(caller)
        val settings = SettingsList(Product.VESDK)
        settings.getSettingsModel(LoadSettings::class.java).sourceUri = Uri.fromFile(video)
        configure(settings)
        PhotoEditorBuilder(caller).apply { setEditorSettings(settings) }.startPhotoEditor(caller, 1)
        return EditorTesting.followIntoEditor(caller)
    }
}

/** The value of a settings property whose getter the model keeps private (its delegate's value). */
fun ly.img.android.lannovo.backend.model.state.manager.ImglySettings.valueOf(property: String): Any? {
    val field = generateSequence<Class<*>>(javaClass) { it.superclass }
        .firstNotNullOf { c -> c.declaredFields.firstOrNull { it.name == "$property\$delegate" } }
    field.isAccessible = true
    return (field.get(this) as ly.img.android.lannovo.backend.model.state.manager.ImglySettings.LockableProperty<*>).getValue()
}
