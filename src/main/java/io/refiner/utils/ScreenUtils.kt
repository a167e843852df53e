package io.refiner.utils

import android.content.res.Resources
import android.graphics.Rect

/**
 * The whole screen in pixels.
 */
fun getScreenRectPx(): Rect = Resources.getSystem().displayMetrics.let { Rect(0, 0, it.widthPixels, it.heightPixels) }
