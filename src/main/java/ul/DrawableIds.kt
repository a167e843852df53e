package ul

import resources.R

/** Drawables of the layers. */
object DrawableIds {
    /** Shown while a sticker loads. */
    const val imgly_icon_wait = R.drawable.imgly_icon_wait
}
