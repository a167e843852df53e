package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import app.lannovo.LannovoStateManager
import appcontext.ContextHolder
import ly.img.android.lannovo.backend.model.state.LoadSettings
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Starts the program as a user would: the launcher on a JPEG, followed into the editor it starts. */
object EditorTesting {
    /** A small JPEG of [width] x [height], two colours side by side. */
    fun jpeg(width: Int = 64, height: Int = 48): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.rgb(40, 120, 200)); clipRect(0, 0, width / 2, height); drawColor(Color.rgb(230, 160, 40)) }
        val file = File.createTempFile("source", ".jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The launcher started on [image] (its intent data). */
    fun launcher(image: File = jpeg()): Activity =
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(image))).setup().get()

    /** The editor that [caller] started for a result, run up to resumed and shown. */
    fun followIntoEditor(caller: Activity): PhotoEditorActivity {
        val started = shadowOf(caller).nextStartedActivityForResult
        return Robolectric.buildActivity(PhotoEditorActivity::class.java, started.intent).setup().get().also { idle() }
    }

    /** The editor started by PhotoEditorBuilder from a plain activity, on a settings list with a fresh JPEG as source, set up by [configure]. */
    fun startEditor(configure: (LannovoStateManager) -> Unit): PhotoEditorActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        ContextHolder.setContext(caller)
        val settings = LannovoStateManager(false)
        settings.getSettingsModel(LoadSettings::class.java).sourceUri = Uri.fromFile(jpeg())
        configure(settings)
        PhotoEditorBuilder(caller).setPhotoEditorSettings(settings).startPhotoEditor(caller, 1)
        return followIntoEditor(caller)
    }

    /** Sets a settings value whose setter the model keeps private (its delegate's value), as a configuration would. */
    fun setValue(settings: ImglySettings, property: String, value: Any?) {
        val field = generateSequence<Class<*>>(settings.javaClass) { it.superclass }
            .firstNotNullOf { c -> c.declaredFields.firstOrNull { it.name == "$property\$delegate" } }
        field.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        (field.get(settings) as ImglySettings.LockableProperty<Any?>).setValue(value)
    }
}
