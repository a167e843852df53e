/*
 * Names the panel actions of the brush tool and maps each to and from its lowercase string form.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * Specifies the list of actions that are available while drawing.
 */
enum class BrushAction {
    COLOR,
    HARDNESS,
    SIZE;

    fun toValue(): String = when (this) {
        COLOR     -> "color"
        HARDNESS  -> "hardness"
        SIZE      -> "size"
    }

    companion object {
        /**
         * Matching is exact and case-sensitive: "hardness" gives HARDNESS, but "Hardness" throws
         * IOException.
         */
        @JvmStatic @Throws(IOException::class) fun forValue(value: String): BrushAction = when (value) {
            "color"    -> COLOR
            "hardness" -> HARDNESS
            "size"     -> SIZE
            else       -> throw IOException("Cannot deserialize BrushAction")
        }
    }
}
