// Stand-in for androidx.databinding:databinding-runtime's ViewDataBinding (not served by Maven Central):
// holds the inflated root view and the lifecycle owner; no generated bindings, no observable fields.
package androidx.databinding

import android.view.View
import androidx.lifecycle.LifecycleOwner

abstract class ViewDataBinding(val root: View) {
    var lifecycleOwner: LifecycleOwner? = null
}
