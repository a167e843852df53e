package giphy.base

import android.net.Uri
import androidx.lifecycle.lifecycleScope
import customstickers.CustomStickerFragment
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.giphy.data.Item

/**
 * Base of the Giphy pickers: a picked item's GIF is fetched into the cache and handed to the listener as a sticker source.
 */
abstract class BaseStickerFragment : CustomStickerFragment() {

    val onItemSelected: (Item) -> Unit = { item ->
        val cacheDir = requireContext().cacheDir
        lifecycleScope.launch {
            val file = withContext(Dispatchers.IO) {
                try {
                    File(cacheDir, "giphy_${item.id}.gif").also { file ->
                        URL(item.images.original.url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                    }
                } catch (e: Exception) {
                    null
                }
            }
            if (file != null) listener?.onCustomStickerSelected(ImageSource.create(Uri.fromFile(file)))
        }
    }

    /** Forgets the search query, so the picker opens on the trending feed next time. */
    abstract fun clearQuery()

    override fun onPanelDetach() = clearQuery()
}
