package ly.img.android.sdk.config

import android.net.Uri

/** A resource of the configuration (a font, a sticker file) by its [uri]. */
class URI(val uri: Uri)
