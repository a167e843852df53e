/*
 * Checks that a sticker category item's thumbnail falls back to the sticker URI whenever no
 * thumbnail is set. It also checks that setting adjustments makes tintMode read as ADJUSTMENTS,
 * whatever tint mode was set before.
 */
package ly.img.android.sdk.config

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExistingStickerCategoryItemTest {
    @Test
    fun thumbnailFallsBackToTheStickerAndAdjustmentsWinOverTheTintMode() {
        val item = ExistingStickerCategoryItem()
        val sticker = URI(Uri.parse("file:///sticker.png"))
        item.stickerURI = sticker
        assertEquals(sticker, item.thumbnailURI)
        val thumbnail = URI(Uri.parse("file:///thumbnail.png"))
        item.thumbnailURI = thumbnail
        assertEquals(thumbnail, item.thumbnailURI)
        // Clearing the thumbnail brings the sticker URI back as the fallback.
        item.thumbnailURI = null
        assertEquals(sticker, item.thumbnailURI)

        item.tintMode = TintMode.SOLID
        assertEquals(TintMode.SOLID, item.tintMode)
        item.adjustments = true
        assertEquals(TintMode.ADJUSTMENTS, item.tintMode)
    }
}
