package picker

import android.content.Intent
import android.provider.MediaStore

/** Intents of the system's media pickers. */
object PickerIntents {
    /** Picks videos; [multiple] allows several (they come back as the result's clip data). */
    @JvmStatic
    fun videoPickerIntent(multiple: Boolean): Intent = Intent(Intent.ACTION_PICK).apply {
        setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*")
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
    }
}
