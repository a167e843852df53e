package sdk

import android.content.Context
import appcontext.ContextHolder

/** The app's environment: its context. */
object AppEnvironment {
    @JvmStatic
    fun current(): Context = ContextHolder.getContext()
}
