package ly.img.android.sdk.config

/**
 * Whether the edit's settings are exported as well.
 */
class Serialization {
    var enabled: Boolean? = null
}
