package ly.img.android.sdk.config

/** A filter category of the configuration: a stock category by [identifier], or its own [items]. */
class FilterCategoryClass {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: URI? = null
    var items: Array<FilterItem>? = null
}

/** A filter of a configured category: a stock filter by [identifier], a LUT image, or a duotone of two colours. */
class FilterItem {
    var identifier: String? = null
    var name: String? = null
    var lutURI: URI? = null
    var verticalTileCount: Int = 8
    var horizontalTileCount: Int = 8
    var lightColor: Color? = null
    var darkColor: Color? = null
}
