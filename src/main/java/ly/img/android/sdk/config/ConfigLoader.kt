package ly.img.android.sdk.config

import java.lang.reflect.Field

/**
 * Reads configuration values given as maps of property name to value (numbers, strings, lists).
 */
object ConfigLoader {

    /**
     * Makes a [type] through its no-argument constructor and sets each of its fields named in the map: numbers are
     * converted to the field's number type, `[r,g,b(,a)]` lists become a [Color], strings of an enum field go through
     * its `forValue`. Keys without a field are skipped.
     */
    class ObjectReader<T>(private val type: Class<T>) {
        fun readObjectMap(map: Map<String, Any>?): T {
            val instance = type.getDeclaredConstructor().newInstance()
            map?.forEach { (name, value) ->
                val field = generateSequence<Class<*>>(type) { it.superclass }
                    .firstNotNullOfOrNull { c -> c.declaredFields.firstOrNull { it.name == name } } ?: return@forEach
                field.isAccessible = true
                field.set(instance, convert(field, value))
            }
            return instance
        }

        private fun convert(field: Field, value: Any): Any = when (field.type) {
            Int::class.javaObjectType, Int::class.java -> (value as Number).toInt()
            Float::class.javaObjectType, Float::class.java -> (value as Number).toFloat()
            Double::class.javaObjectType, Double::class.java -> (value as Number).toDouble()
            Long::class.javaObjectType, Long::class.java -> (value as Number).toLong()
            Color::class.java -> Color().apply { parseRaw(value) }
            else -> if (field.type.isEnum && value is String) field.type.getMethod("forValue", String::class.java).invoke(null, value) else value
        }
    }
}
