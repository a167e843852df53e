package sdk

import ly.img.android.lannovo.R

/**
 * Image resources of the editor.
 */
object ImageResources {
    /** Shown while no source image is loaded. */
    @JvmField
    val defaultImage = R.drawable.imgly_default_image
}
