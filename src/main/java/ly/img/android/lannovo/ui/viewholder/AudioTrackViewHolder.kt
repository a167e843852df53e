/*
 * Binds one audio track row: a title, an artist, a duration, a cover image and a selection state.
 * `bindData(data)` fills the labels immediately, and shows the item's own thumbnail when it has
 * one. `createAsyncData` builds an `ArtistInfo` from the matching `AudioAsset`, and
 * `bindData(data, artistInfo)` later applies it with the formatted duration. Clicks on the content
 * holder dispatch both an item click and a selection.
 */
package ly.img.android.lannovo.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import config.AudioAsset
import audio.R
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.state.AssetConfig
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.panels.item.AudioTrackItem
import ly.img.android.lannovo.ui.widgets.ImageSourceView
import kotlin.math.floor
import kotlin.math.roundToInt

@Keep
class AudioTrackViewHolder @Keep constructor(
  view: View
) : ItemListAdapter.ViewHolder<AudioTrackItem, AudioTrackViewHolder.ArtistInfo>(view), View.OnClickListener {
  /**
   * Values computed in `createAsyncData` and applied in the two-argument `bindData`; `cover` is
   * null when no bitmap should replace the current image.
   */
  data class ArtistInfo(val title: String,
                        val artist: String,
                        val durationInSeconds: Int,
                        val cover: Bitmap?)

  private val imageView: ImageSourceView? = view.findViewById(R.id.image)
  private val labelView: TextView? = view.findViewById(R.id.label)
  private val artistView: TextView? = view.findViewById(R.id.artist)
  private val durationView: TextView? = view.findViewById(R.id.duration)
  private val playPauseIconView: View? = view.findViewById(R.id.play_pause_icon)
  private val contentHolder: View? = view.findViewById<View>(R.id.content_holder)?.also {
    it.setOnClickListener(this)
  }


  /**
   * Decoded only on first use, at 64 dp square in pixels (128 px at density 2), and then reused by
   * this holder.
   */
  private val defaultCover by lazy {
    ImageSource.create(R.drawable.default_cover).getBitmap(
      (64 * uiDensity).roundToInt(),
      (64 * uiDensity).roundToInt(),
      true)
  }

  /**
   * Returns null for a null item or when no matching audio asset is found, so no artist info is
   * applied.
   */
  override fun createAsyncData(item: AudioTrackItem?): ArtistInfo? {
    val data = item ?: return null
    val audioAssetItem = data.getAudioAsset(assetConfig.getAssetList(AudioAsset::class.java))
    if (audioAssetItem != null) {
      return ArtistInfo(audioAssetItem.title,
        audioAssetItem.artist,
        audioAssetItem.durationInSeconds,
        when {
          // Items with their own thumbnail get no cover, so the thumbnail set in `bindData(data)`
          // is not overwritten.
          data.hasThumbnail() -> null
          // Without an image view no bitmap is decoded at all, and the default cover is used only
          // when the asset has none.
          imageView != null -> audioAssetItem.cover ?: defaultCover
          else -> null
        })
    }
    return null
  }

  private val assetConfig = stateHandler[AssetConfig::class.java]

  override fun bindData(data: AudioTrackItem) {
    val audioAssetItem = data.getAudioAsset(assetConfig.getAssetList(AudioAsset::class.java))

    // Empty text is shown when no asset matches, so recycled rows do not keep an old title.
    labelView?.text = audioAssetItem?.displayTitle ?: ""
    artistView?.text = audioAssetItem?.displayArtist ?: ""
    if (data.hasThumbnail()) {
      data.getThumbnailSource()?.let {
        imageView?.setImageSource(it)
      }
    }
  }

  override fun bindData(data: AudioTrackItem, artistInfo: ArtistInfo) {
    super.bindData(data, artistInfo)
    labelView?.text = artistInfo.title
    artistView?.text = artistInfo.artist

    durationView?.let {
      // Splits the seconds into whole minutes and the remainder: 125 s gives floor(125/60) = 2
      // minutes and 125 − 120 = 5 seconds.
      val seconds = artistInfo.durationInSeconds.toFloat()
      val minutes = floor(seconds / 60f).toLong()
      it.text = it.resources.getString(
        R.string.duration_format,
        minutes,
        (seconds - (minutes * 60)).toLong())
    }
    // A null cover leaves the image view as `bindData(data)` set it.
    artistInfo.cover?.let {
      imageView?.setImageBitmap(it)
    }
  }

  override fun onClick(view: View) {
    dispatchOnItemClick()
    dispatchSelection()
  }

  override fun setSelectedState(selected: Boolean) {
    contentHolder?.isSelected = selected
    // The play/pause icon is enabled only while the row is selected.
    playPauseIconView?.isEnabled = selected
  }
}
