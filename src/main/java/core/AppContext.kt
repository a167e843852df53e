/*
 * Forwards to ContextHolder, so it throws IllegalStateException until ContextHolder.setContext has
 * been called.
 */
package core

import android.content.Context
import appcontext.ContextHolder

/** The application's context. */
object AppContext {
    @JvmStatic
    fun getContext(): Context = ContextHolder.getContext()
}
