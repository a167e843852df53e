package parcel

import android.os.Parcel

/**
 * Writes and reads property values of settings into a [Parcel].
 */
object ParcelHelper {

    /** Writes [value]; Parcel.writeValue handles primitives, strings, enums, Parcelables, lists and maps. */
    @JvmStatic
    fun writeValue(parcel: Parcel, value: Any?, valueClass: Class<*>?) {
        parcel.writeValue(value)
    }

    /** Reads a value written by [writeValue], loading classes with the loader of [valueClass]. */
    @JvmStatic
    fun readValue(parcel: Parcel, valueClass: Class<*>?): Any? {
        return parcel.readValue(valueClass?.classLoader ?: ParcelHelper::class.java.classLoader)
    }

    /** A class that can be instantiated for the declared collection class [type]. */
    @JvmStatic
    fun instantiableClass(type: Class<*>): Class<*> {
        if (!type.isInterface && !java.lang.reflect.Modifier.isAbstract(type.modifiers)) return type
        return when {
            Set::class.java.isAssignableFrom(type) -> java.util.LinkedHashSet::class.java
            else -> java.util.ArrayList::class.java
        }
    }
}
