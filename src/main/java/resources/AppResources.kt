/*
 * Gives the Resources of ContextHolder's context, looked up anew on each call.
 */
package resources

import android.content.res.Resources
import appcontext.ContextHolder

/** The application's resources. */
object AppResources {
    @JvmStatic
    fun resources(): Resources = ContextHolder.getContext().resources
}
