package apputils

import android.content.Intent

object IntentUtils {
    /** An intent that lets the user pick an image (or a video with [video]) from the system's picker. */
    @JvmStatic
    fun createPickerIntent(video: Boolean): Intent =
        Intent(Intent.ACTION_PICK).setType(if (video) "video/*" else "image/*")
}
