package ly.img.android.lannovo.ui.activity

import android.content.Context
import android.view.LayoutInflater

/** The inflater the editor's widgets inflate their own layouts with. */
fun Context.inflaterFor(@Suppress("UNUSED_PARAMETER") defStyleAttr: Int): LayoutInflater = LayoutInflater.from(this)

/** The editor as its views and panels reach it through their context: the activity that starts pickers for a result. */
interface ImgLyContext {
    val activity: BaseActivity
    val resultHandler: BaseActivity
}
