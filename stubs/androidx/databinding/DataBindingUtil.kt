// Stand-in for androidx.databinding:databinding-runtime's DataBindingUtil (not served by Maven Central):
// inflates the layout and wraps its root in a plain ViewDataBinding (views are looked up with findViewById).
package androidx.databinding

import android.view.LayoutInflater
import android.view.ViewGroup

object DataBindingUtil {
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T =
        object : ViewDataBinding(inflater.inflate(layoutId, parent, attachToParent)) {} as T
}
