package ly.img.android.lannovo.giphy.data

import androidx.annotation.Keep
import zg.c_2

/**
 * Keep stops code shrinking from removing or renaming this class. All three fields may be null.
 */
@Keep
data class Analytics(
  @c_2("onclick")
  val onclick: Onclick?,
  @c_2("onload")
  val onload: Onload?,
  @c_2("onsent")
  val onsent: Onsent?
)
