/*
 * Gson data classes shaped like the Giphy API's JSON answer. A GiphyResponse holds one page of
 * Items plus its Pagination, and each Item carries Images in two renditions. @Keep keeps the
 * classes and fields through code shrinking, so reflection can still fill them by the names in
 * @SerializedName.
 */
package ly.img.android.lannovo.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** One page of the Giphy API's answer. */
@Keep
data class GiphyResponse(
  @SerializedName("data")
  val data: List<Item>,
  @SerializedName("pagination")
  val pagination: Pagination
)

/** A GIF of the answer. */
@Keep
data class Item(
  @SerializedName("id")
  val id: String,
  @SerializedName("title")
  val title: String?,
  @SerializedName("images")
  val images: Images,
  @SerializedName("analytics")
  val analytics: Analytics?
)

/**
 * Two renditions of one GIF; neither may be missing in the JSON.
 */
@Keep
data class Images(
  /** Shown in the grid. */
  @SerializedName("fixed_width")
  val fixedWidth: Image,
  /** Placed as the sticker. */
  @SerializedName("original")
  val original: Image
)

/**
 * Width and height arrive as strings and may be absent, so a reader has to parse them and handle
 * null.
 */
@Keep
data class Image(
  @SerializedName("url")
  val url: String,
  @SerializedName("width")
  val width: String?,
  @SerializedName("height")
  val height: String?
)

/**
 * Offset is where this page starts among totalCount results, and count is how many the page holds.
 */
@Keep
data class Pagination(
  @SerializedName("total_count")
  val totalCount: Int,
  @SerializedName("count")
  val count: Int,
  @SerializedName("offset")
  val offset: Int
)

/** Ping URLs of [Analytics]. */
@Keep
data class Onclick(@SerializedName("url") val url: String?)

/**
 * Same shape as Onclick: one URL that may be null.
 */
@Keep
data class Onload(@SerializedName("url") val url: String?)

/**
 * Same shape as Onclick: one URL that may be null.
 */
@Keep
data class Onsent(@SerializedName("url") val url: String?)
