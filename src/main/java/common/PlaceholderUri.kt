package common

import android.net.Uri
import resources.R

/** Placeholder images by uri. */
object PlaceholderUri {
    /** A plain placeholder thumbnail. */
    @JvmField
    val DEFAULT: Uri = Uri.parse("android.resource://ly.img.android.lannovo/" + R.drawable.editor_placeholder)
}
