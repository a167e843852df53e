/*
 * Gson model holding optional onclick, onload and onsent analytics entries; @Keep keeps it from
 * being stripped.
 */
package ly.img.android.lannovo.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Analytics(
  @SerializedName("onclick")
  val onclick: Onclick?,
  @SerializedName("onload")
  val onload: Onload?,
  @SerializedName("onsent")
  val onsent: Onsent?
)
