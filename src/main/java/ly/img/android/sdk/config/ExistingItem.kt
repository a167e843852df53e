package ly.img.android.sdk.config

/** An item of the configuration that names an existing entry (a text design) by its identifier. */
class ExistingItem {
    var identifier: String? = null
}
