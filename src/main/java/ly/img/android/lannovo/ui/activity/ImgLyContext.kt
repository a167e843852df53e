package ly.img.android.lannovo.ui.activity

import android.content.Context
import android.view.LayoutInflater

/** The inflater the editor's widgets inflate their own layouts with. */
fun Context.inflaterFor(@Suppress("UNUSED_PARAMETER") defStyleAttr: Int): LayoutInflater = LayoutInflater.from(this)
