package ly.img.android.sdk.config

/** A font of the text tool: a font of the font packs by its [identifier], or one loaded from [fontURI]. */
class FontElement {
    /** The identifier that is used to reference this font. */
    var identifier: String? = null

    /** The user facing name; the pack's name is kept when null. */
    var name: String? = null

    /** Where a font that is not in the packs is loaded from. */
    var fontURI: URI? = null
}
