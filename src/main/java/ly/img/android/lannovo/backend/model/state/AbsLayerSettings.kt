package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

/**
 * Base of the settings of one layer on the image (sticker, text design, brush); [LayerListSettings] holds them.
 */
abstract class AbsLayerSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel)
