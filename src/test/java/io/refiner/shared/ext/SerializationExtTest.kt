/*
 * Checks the JSON helpers: turning Kotlin maps, lists, arrays and primitives into JSON text,
 * round-tripping through AnySerializer, turning unsupported values into null, and merging objects
 * with addUpdateJsoObject.
 */
package io.refiner.shared.ext

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SerializationExtTest {
    @Test
    fun jsonHelpers() {
        // linkedMapOf keeps insertion order, which fixes the key order of the expected string; the
        // Int key 3 comes out as the string "3".
        val value = linkedMapOf("n" to 1.5, "b" to true, "s" to "x", "l" to listOf(1, "a"), "a" to arrayOf<Any>(2), "m" to mapOf(3 to null))
        assertEquals("""{"n":1.5,"b":true,"s":"x","l":[1,"a"],"a":[2],"m":{"3":null}}""", value.toJsonString())
        val element = Json.decodeFromString(AnySerializer, """{"k":[1,{"x":"y"}]}""")
        assertEquals("""{"k":[1,{"x":"y"}]}""", Json.encodeToString(AnySerializer, element))
    }

    @Test
    fun unsupportedValuesBecomeNull() {
        assertEquals(JsonNull, setOf(1).toJsonElement())
        assertEquals("null", Any().toJsonString())
        assertNull(null.toJsonString())
        assertEquals("""{"null":1}""", mapOf(null to 1).toJsonString())
    }

    @Test
    fun addUpdateOverwritesMatchingKeys() {
        val base = JsonObject(mapOf("a" to JsonPrimitive(1), "b" to JsonPrimitive(2)))
        assertEquals("""{"a":1,"b":3,"c":4}""", base.addUpdateJsoObject(mapOf("b" to 3, "c" to 4).toJsonObject()).toString())
        // The base object is unchanged, so the merge returns a new object.
        assertEquals("""{"a":1,"b":2}""", base.toString())
    }
}
