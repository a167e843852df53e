package ly.img.android.sdk.config

import android.net.Uri

/** A uri value of the configuration. */
class URI(var uri: Uri? = null)
