package ly.img.android.lannovo.utils

import appcontext.ContextHolder

/** Loads classes named in string-array resources. */
object ClassLoadUtils {
    /**
     * The classes named by the string array [arrayRes], in order; an entry "@array/name" is replaced by the entries
     * of that array. Every class must be a [type].
     */
    @JvmStatic
    fun <T> recursiveClassArrayLoad(arrayRes: Int, type: Class<T>): Array<Class<out T>> {
        val classes = ArrayList<Class<out T>>()
        load(arrayRes, type, classes)
        @Suppress("UNCHECKED_CAST")
        return classes.toArray(arrayOfNulls<Class<out T>>(0)) as Array<Class<out T>>
    }

    private fun <T> load(arrayRes: Int, type: Class<T>, into: MutableList<Class<out T>>) {
        val context = ContextHolder.getContext()
        for (name in context.resources.getStringArray(arrayRes)) {
            if (name.startsWith("@array/")) {
                val nested = context.resources.getIdentifier(name.substring(7), "array", context.packageName)
                if (nested == 0) throw IllegalArgumentException("no array resource $name")
                load(nested, type, into)
            } else {
                into.add(Class.forName(name).asSubclass(type))
            }
        }
    }
}
