/*
 * Converts plain Kotlin values (numbers, booleans, strings, arrays, lists and maps) into kotlinx
 * JsonElement trees, recursing through nested collections via toJsonElement, and can render the
 * result as JSON text.
 */
package io.refiner.shared.ext

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

fun Array<Any>.toJsonArray(): JsonArray {
    return JsonArray(this.map { it.toJsonElement() })
}

fun Iterable<Any>.toJsonArray(): JsonArray {
    return JsonArray(this.map { it.toJsonElement() })
}

/**
 * Keys in updateJsonObject overwrite keys of the same name, so {a:1,b:2} merged with {b:3} gives
 * {a:1,b:3}.
 */
fun JsonObject.addUpdateJsoObject(updateJsonObject: JsonObject): JsonObject {
    val mutableMap = this.toMutableMap()
    updateJsonObject.forEach {
        mutableMap[it.key] = it.value
    }
    return JsonObject(mutableMap)
}

/**
 * Null and any unlisted type, such as a Set or a custom object, become JsonNull.
 */
fun Any?.toJsonElement(): JsonElement {
    return when (this) {
        is Number -> JsonPrimitive(this)
        is Boolean -> JsonPrimitive(this)
        is String -> JsonPrimitive(this)
        is Array<*> -> (this as Array<Any>).toJsonArray()
        is List<*> -> (this as Iterable<Any>).toJsonArray()
        is Map<*, *> -> this.toJsonObject()
        is JsonElement -> this
        else -> JsonNull
    }
}

/**
 * Keys are stringified with toString, so the keys 1 and "1" collapse into one entry.
 */
fun Map<*, *>.toJsonObject(): JsonObject {
    return JsonObject(
        this.mapKeys { it.key.toString() }
            .mapValues { it.value.toJsonElement() }
    )
}

fun Any?.toJsonString(): String? {
    return if (this != null)
        Json.encodeToString(JsonElement.serializer(), this.toJsonElement())
    else
        null
}
