/*
 * Covers the settings models a StateHandler hands out: their parcel round trip, clamped values and
 * change events, per-product trim and feature rules, saved-state revert, dumps and reset, the trim
 * window against a video's duration, looping part lookup in a composition, and the crop asset
 * registry. Most tests build a fresh handler per product with handler(), so no state carries over
 * between them.
 */
package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.net.Uri
import app.lannovo.LannovoStateManager
import appcontext.ContextHolder
import composition.VideoPart
import config.CropAsset
import ly.img.android.lannovo.backend.decoder.VideoSource
import feature.Feature
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.activity.VideoTesting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import product.Product
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsModelsTest {

    private fun handler(product: Product) = StateHandler(RuntimeEnvironment.getApplication(), SettingsList(product))

    @Test
    fun settingsRoundTrip() {
        val list = LannovoStateManager(true)
        list.getSettingsModel(WatermarkSettings::class.java).apply {
            setSizeValue(0.4f)
            alignment = WatermarkSettings.Alignment.BOTTOM_LEFT
        }
        list.getSettingsModel(ColorAdjustmentSettings::class.java).brightness = 0.25f
        list.getSettingsModel(AssetConfig::class.java).addAssets(CropAsset("wide", 21, 9, false))

        val parcel = Parcel.obtain()
        parcel.writeParcelable(list, 0)
        parcel.setDataPosition(0)
        // The list is read back from the parcel and given to a new handler, which must show the
        // values set before writing.
        val restored = parcel.readParcelable<SettingsList>(SettingsList::class.java.classLoader)!!
        parcel.recycle()

        assertEquals(Product.LANNOVO, restored.product)
        val handler = StateHandler(RuntimeEnvironment.getApplication(), restored)
        val watermark = handler[WatermarkSettings::class]
        assertEquals(0.4f, watermark.getSizeValue())
        assertEquals(WatermarkSettings.Alignment.BOTTOM_LEFT, watermark.alignment)
        assertEquals(0.25f, handler[ColorAdjustmentSettings::class].brightness)
        // The crop added to AssetConfig comes back by its id with its width of 21.
        assertEquals(21, handler[AssetConfig::class].requireAsset(CropAsset::class.java, "wide").width)
    }

    @Test
    fun settingsValuesAndEvents() {
        val watermark = handler(Product.LANNOVO)[WatermarkSettings::class]
        watermark.setSizeValue(1.5f)
        watermark.setInsetValue(0.7f)
        // Values are clamped: a size of 1.5 reads back as 1.0 and an inset of 0.7 as 0.5.
        assertEquals(1.0f, watermark.getSizeValue())
        assertEquals(0.5f, watermark.getInsetValue())

        val events = ArrayList<String>()
        watermark.addCallback { events += it }
        watermark.alignment = WatermarkSettings.Alignment.CENTER
        // One event, named after the changed property.
        assertEquals(listOf("WatermarkSettings.ALIGNMENT"), events)
        assertTrue(watermark.hasChanges())

        val photoTrim = handler(Product.LANNOVO)[TrimSettings::class]
        photoTrim.forceTrimMode = TrimSettings.ForceTrim.ALWAYS
        // Under LANNOVO, ALWAYS is replaced by SILENT; under VESDK it is kept.
        assertEquals(TrimSettings.ForceTrim.SILENT, photoTrim.forceTrimMode)
        val videoTrim = handler(Product.VESDK)[TrimSettings::class]
        videoTrim.forceTrimMode = TrimSettings.ForceTrim.ALWAYS
        assertEquals(TrimSettings.ForceTrim.ALWAYS, videoTrim.forceTrimMode)
    }

    @Test
    fun featureRuleFollowsProduct() {
        val photo = handler(Product.LANNOVO)
        val video = handler(Product.VESDK)
        for (feature in Feature.values()) {
            // These four are expected only under VESDK; every other feature is expected under both
            // products.
            val videoOnly = feature in setOf(Feature.TRIM, Feature.COMPOSITION, Feature.AUDIO, Feature.VIDEO_LIBRARY)
            assertEquals(feature.name, !videoOnly, photo.hasFeature(feature))
            assertTrue(video.hasFeature(feature))
        }
    }

    /**
     * The application context is not an editor, so no handler can be found from it.
     */
    @Test(expected = StateHandler.StateHandlerNotFoundException::class)
    fun fromContextWithoutEditorThrows() {
        StateHandler.fromContext(RuntimeEnvironment.getApplication())
    }

    @Test
    fun undoBySaveAndRevert() {
        val handler = handler(Product.LANNOVO)
        val watermark = handler[WatermarkSettings::class]
        watermark.setSizeValue(0.3f)
        // The snapshot holds a size of 0.3 and the alignment as it starts.
        val saved = handler.createSavedState()
        watermark.setSizeValue(0.9f)
        watermark.alignment = WatermarkSettings.Alignment.CENTER

        handler.revertState(saved)
        assertEquals(0.3f, watermark.getSizeValue())
        // TOP_RIGHT is the alignment before any change, as it was when the snapshot was taken.
        assertEquals(WatermarkSettings.Alignment.TOP_RIGHT, watermark.alignment)
    }

    @Test
    fun dumpKeepsValuesAndResetRestoresDefaults() {
        val handler = handler(Product.LANNOVO)
        handler[WatermarkSettings::class].setSizeValue(0.6f)
        val dump = handler.createSettingsListDump()
        handler.resetState()
        // Reset gives the default 0.2 while the dump keeps 0.6, so the dump does not follow later
        // changes to the handler.
        assertEquals(0.2f, handler[WatermarkSettings::class].getSizeValue())
        assertEquals(0.6f, dump.getSettingsModel(WatermarkSettings::class.java).getSizeValue())
    }

    @Test
    fun trimWindow() {
        val handler = handler(Product.VESDK)
        handler[VideoState::class].durationInNano = TimeUnit.SECONDS.toNanos(10)
        val trim = handler[TrimSettings::class]

        // A start of 8 s after an end of 5 s: the expected result is a start offset of 5 s and an
        // end at the full 10 s.
        trim.setStartAndEndTime(8, 5, TimeUnit.SECONDS)
        assertEquals(TimeUnit.SECONDS.toNanos(5), trim.startOffset)
        assertEquals(TimeUnit.SECONDS.toNanos(10), trim.getEndTime())

        trim.setMinimalVideoLength(200, TimeUnit.MILLISECONDS)
        // The minimal length is raised from 200 ms to 500 ms.
        assertEquals(TimeUnit.MILLISECONDS.toNanos(500), trim.minimalVideoLength)
        trim.setMaximumVideoLength(20, TimeUnit.SECONDS)
        // The maximum is capped at the 10 s duration.
        assertEquals(TimeUnit.SECONDS.toNanos(10), trim.maximumVideoLength)
    }

    @Test
    fun trimEndSetBeforeTheLengthIsKnownIsKept() {
        val handler = handler(Product.VESDK)
        val video = handler[VideoState::class]
        video.durationInNano = 0
        val trim = handler[TrimSettings::class]

        // Set while the duration is still 0; the 3 s end must survive the later duration of 10 s.
        trim.setTrimEnd(TimeUnit.SECONDS.toNanos(3))
        video.durationInNano = TimeUnit.SECONDS.toNanos(10)
        assertEquals(TimeUnit.SECONDS.toNanos(3), trim.getEndTime())
    }

    @Test
    fun loopingPartLookupBeforeTheTrimStartWrapsIntoTheWindow() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication())
        val handler = handler(Product.VESDK)
        val composition = handler[VideoCompositionSettings::class]
        composition.addPart(VideoPart(VideoSource(Uri.fromFile(VideoTesting.clip(5000)))))
        composition.addPart(VideoPart(VideoSource(Uri.fromFile(VideoTesting.clip(3000)))))
        // The two clips make 8 s; a start of 4 s leaves a 4 s window.
        handler[TrimSettings::class].setStartTime(TimeUnit.SECONDS.toNanos(4))

        // the window is 4 s to 8 s: 2 s, before it, wraps to 6 s, in the second clip
        assertSame(composition.parts[1], composition.getPart(TimeUnit.SECONDS.toNanos(2), loop = true))
    }

    @Test
    fun assetRegistry() {
        val assets = AssetConfig()
        // The default crops, in the order getAssetList gives them.
        assertEquals(
            listOf("imgly_crop_free", "imgly_crop_1_1", "imgly_crop_16_9", "imgly_crop_9_16", "imgly_crop_4_3", "imgly_crop_3_4", "imgly_crop_3_2", "imgly_crop_2_3"),
            assets.getAssetList(CropAsset::class.java).map { it.id })
        assertEquals(16, assets.getAsset(CropAsset::class.java, "imgly_crop_16_9")!!.width)
        // getAsset gives null for an unknown id; requireAsset throws instead.
        assertNull(assets.getAsset(CropAsset::class.java, "nope"))
        try {
            assets.requireAsset(CropAsset::class.java, "nope")
            fail()
        } catch (e: RuntimeException) {
            assertTrue(e.message!!.startsWith("No asset found with ID \"nope\""))
        }
    }
}
