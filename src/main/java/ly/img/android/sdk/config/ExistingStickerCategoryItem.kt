package ly.img.android.sdk.config

class ExistingStickerCategoryItem {
    /**
     * The identifier that is used to reference this sticker category.
     */
    var identifier: String? = null

    /**
     * If both [adjustments] and [tintMode] are set, [adjustments] has priority.
     */
    var adjustments: Boolean? = null

    /**
     * The user facing name of the category.
     */
    var name: String? = null

    var stickerURI: URI? = null

    /**
     * Holds only an explicitly set thumbnail; read it through [thumbnailURI] so the [stickerURI]
     * fallback applies.
     */
    private var thumbnail: URI? = null

    /**
     * The tint mode that is used on the stickers.
     * Reports [TintMode.ADJUSTMENTS] while [adjustments] is true.
     */
    var tintMode: TintMode? = null
        get() = if (this.adjustments == true) {
            TintMode.ADJUSTMENTS
        } else field

    /**
     * Falls back to [stickerURI] when no thumbnail is set.
     */
    var thumbnailURI: URI?
        get(): URI? = this.thumbnail ?: this.stickerURI
        set(value) {
            // Assigning null clears the explicit thumbnail, so [thumbnailURI] reports [stickerURI]
            // again.
            this.thumbnail = value
        }
}
