package geometry

import android.util.Size

/** A width x height in pixels: android.util.Size, the type ImageSource.size gives. */
typealias ImageSize = Size

/** True when either side is 0. */
fun Size.isZero(): Boolean = width == 0 || height == 0
