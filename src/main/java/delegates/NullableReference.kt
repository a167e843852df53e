package delegates

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/** A property delegate holding its value weakly: it reads null once the value is gone. */
class NullableReference<T : Any> {
    private var reference: WeakReference<T>? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference?.get()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        reference = value?.let { WeakReference(it) }
    }
}

fun <T : Any> nullableReference() = NullableReference<T>()
