package appcontext

import android.annotation.SuppressLint
import android.content.Context

/** The application context, set by the activities as they start. */
@SuppressLint("StaticFieldLeak")
object ContextHolder {
    private var context: Context? = null

    @JvmStatic
    fun setContext(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun getContext(): Context = context ?: throw IllegalStateException("No context yet: no editor activity has started")
}
