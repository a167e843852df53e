package ly.img.android.lannovo.ui.viewholder

import android.view.View
import androidx.annotation.Keep

/** A [ColorViewHolder] for the small colour rows. */
@Keep
open class SmallColorViewHolder @Keep constructor(v: View) : ColorViewHolder(v)
