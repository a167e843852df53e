/*
 * Holds the editable state of one image sticker layer: its asset, variant index, size,
 * serialization aspect and background-removal flag, each backed by an
 * ImglySettings.LockableProperty with its own RevertStrategy. Building the layer first resolves
 * the sticker against AssetConfig and, if that yields a different asset, starts a thread that
 * swaps the source while holding stickerLock. That thread and cycleVariant keep variant and
 * variantCount consistent and dispatch CONFIG. Placement and background-removal support changes go
 * out as events, and instances are rebuilt from a Parcel through CREATOR.
 */
package ly.img.android.lannovo.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import ly.img.android.lannovo.backend.decoder.ImageFileFormat
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.layer.AnimatedStickerGlLayer
import ly.img.android.lannovo.backend.layer.StickerLayer
import ly.img.android.lannovo.backend.layer.base.LayerI
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.AssetConfig
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.utils.ThreadUtils
import ly.img.android.lannovo.utils.clamp

import lm.BackgroundRemovalSupport

import ul.DrawableIds
import feature.Feature
import product.Product

import zm.ImageStickerAsset
import zm.ImageStickerVariantsAsset

@Suppress("unused")
open class ImageStickerLayerSettings @Keep constructor(parcel: Parcel?) : SpriteLayerSettings(parcel) {

  /**
   * Raw size with a default of 0.75. It is stored unclamped, read through clampedStickerSize, and
   * setPlacement writes its scale argument here.
   */
  private val stickerSizeSetting = ImglySettings.LockableProperty(
    .75,
    Double::class.javaObjectType,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf<String>(),
    null,
    null,
    null,
    null,
    null
  )
  private var stickerSizeValue: Double by stickerSizeSetting


  /**
   * May hold a variants container, in which case currentSticker uses variant to pick the active
   * entry.
   */
  private val stickerConfigSetting = ImglySettings.LockableProperty<ImageStickerAsset?>(
    null,
    ImageStickerAsset::class.java,
    RevertStrategy.CLONE_REVERT,
    true,
    arrayOf<String>(),
    null,
    null,
    null,
    null,
    null
  )
  private var stickerConfigValue: ImageStickerAsset? by stickerConfigSetting

  private val serializeAspectSetting = ImglySettings.LockableProperty(
    1.0,
    Double::class.javaObjectType,
    RevertStrategy.NONE,
    true,
    arrayOf<String>(),
    null,
    null,
    null,
    null,
    null
  )
  var serializeAspect: Double by serializeAspectSetting


  /**
   * Index into the variants of stickerConfig, wrapped by the modulo in cycleVariant and in the
   * update task.
   */
  private val variantSetting = ImglySettings.LockableProperty(
      0,
      Int::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf<String>(),
      null,
      null,
      null,
      null,
      null
    )
  private var variant: Int by variantSetting


  @Keep
  constructor() : this(null)

  /**
   * Assigns the asset without resolving it and copies its variantCount, so cycleVariant wraps
   * correctly from the start.
   */
  @Keep
  constructor(stickerConfig: ImageStickerAsset) : this(null) {
    this.stickerConfig = stickerConfig
    variantCount = stickerConfig.variantCount
  }

  override val isTransformable: Boolean
    get() = true

  override fun getAspect(): Float = 1f

  /**
   * Defaults to 1 for the no-arg and parcel constructors, so cycleVariant computes (0 + 1) % 1 = 0
   * and variant stays at 0.
   */
  private var variantCount: Int = 1

  companion object {
    /**
     * Bounds for clampedStickerSize. They are mutable companion fields, so a change applies to
     * every instance.
     */
    @JvmField
    var minStickerSize: Double = 0.05

    @JvmField
    var maxStickerSize: Double = 2.5

    @JvmField
    val CREATOR: Parcelable.Creator<ImageStickerLayerSettings> = object : Parcelable.Creator<ImageStickerLayerSettings> {
      override fun createFromParcel(source: Parcel): ImageStickerLayerSettings = ImageStickerLayerSettings(source)

      override fun newArray(size: Int): Array<ImageStickerLayerSettings?> = arrayOfNulls(size)
    }

    private val placeholderConfig =
      ImageStickerAsset("sticker_not_loaded",
        ImageSource.create(DrawableIds.imgly_icon_wait))
  }

  /**
   * Looks the sticker up by id in AssetConfig. If the registered asset is a variants container, it
   * finds the variant whose uri equals the given sticker's uri, stores that index in variant as a
   * side effect and returns the container. When the id is null, the asset has no variants or no
   * uri matches, the input comes back unchanged. Example: in a container of three variants where
   * the second matches, variant becomes 1.
   */
  private fun resolveSticker(sticker: ImageStickerAsset): ImageStickerAsset {
    sticker.id?.let {id ->
      val stickerConfig = getStateModel(AssetConfig::class)
      val resolvedSticker = stickerConfig.getAsset(ImageStickerAsset::class.java, id)
      if (resolvedSticker is ImageStickerVariantsAsset) {
        resolvedSticker.variantCount.let { count ->
          if (count > 0) {
            for (i in 0 until count) {
              // Select the variant that matches the given sticker
              if (resolvedSticker.getVariant(i).uri == sticker.uri) {
                variant = i
                return resolvedSticker
              }
            }
          }
        }
      }
    }

    return sticker
  }

  final override fun isStickerType(): Boolean = hasFeature(Feature.STICKER)

  /**
   * Returns the selected variant when stickerConfig holds a variants asset, otherwise
   * stickerConfig itself. It throws NullPointerException when no asset is set.
   */
  open val currentSticker: ImageStickerAsset
    get() =
      ((stickerConfig as? ImageStickerVariantsAsset)?.getVariant(variant) ?: stickerConfig)!!
  open var stickerConfig: ImageStickerAsset?
    get() {
      return stickerConfigValue
    }
    set(value) {
      stickerConfigValue = value
    }


  /**
   * With the default bounds, a stored 3.0 reads as 2.5 and 0.01 reads as 0.05.
   */
  val clampedStickerSize: Double
    get() = stickerSizeValue.clamp(minStickerSize, maxStickerSize)


  /**
   * The only property here listed under a key, Key.REMOVE_BACKGROUND; the other properties pass
   * empty key arrays.
   */
  private val removeBackgroundSetting = ImglySettings.LockableProperty(
    false,
    Boolean::class.javaObjectType,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf(Key.REMOVE_BACKGROUND),
    null,
    null,
    null,
    null,
    null
  )
  var isRemoveBackground: Boolean by removeBackgroundSetting

  /**
   * Starts as UNKNOWN, changes only through setBackgroundRemovalSupport and is exposed read-only
   * through backgroundRemovalSupport_.
   */
  private var backgroundRemovalSupport = BackgroundRemovalSupport.UNKNOWN
  val backgroundRemovalSupport_: BackgroundRemovalSupport
    get() = backgroundRemovalSupport

  /**
   * Held for a whole StickerSourceUpdateTask run, so two source swaps on this instance cannot
   * interleave.
   */
  private val stickerLock = ReentrantLock()

  override fun describeContents() = 0

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any = super.clone()

  override fun getLayerToolId(): String = "imgly_tool_sticker_options"

  override fun isFixedLayer(): Boolean = false

  override fun getLayerType(): Int? = 4

  /**
   * Resolving may update variant. When it returns a different object, such as a variants
   * container, the swap happens off-thread while the layer is built from the current settings.
   */
  protected override fun createLayer(): LayerI {
    val resolvedSticker = resolveSticker(currentSticker)

    if (resolvedSticker != currentSticker) {
      setStickerSourceAsync(resolvedSticker)
    }

    // On VESDK the animated layer is built by reflection; a missing class or constructor, or a
    // failing constructor, falls through to the static StickerLayer.
    if (product == Product.VESDK) {
      try {
        return AnimatedStickerGlLayer::class.java.getConstructor(StateHandler::class.java,
          ImageStickerLayerSettings::class.java).newInstance(stateHandler!!, this)
      } catch (ignored: ReflectiveOperationException) {
        // Fall back to the static sticker layer
      } catch (ignored: LinkageError) {
        // Fall back to the static sticker layer
      }
    }
    return StickerLayer(
      stateHandler!!,
      this)
  }

  val hasMultipleVariants_: Boolean
    get() = variantCount > 1

  fun toggleRemoveBackground() {
    isRemoveBackground = !isRemoveBackground
  }

  /**
   * Wraps around: with three variants, index 2 becomes 0. CONFIG is dispatched so that listeners
   * see the change.
   */
  fun cycleVariant() {
    variant = (variant + 1) % variantCount
    dispatchEvent(Event.CONFIG)
  }

  override fun prefixEvent(event: String): String = "ImageStickerLayerSettings.$event"

  /**
   * An UNKNOWN result is stored but dispatches no event.
   */
  fun setBackgroundRemovalSupport(result: BackgroundRemovalSupport) {
    backgroundRemovalSupport = result
    if (result == BackgroundRemovalSupport.YES) {
      dispatchEvent(Event.BG_REMOVAL_SUPPORTED)
    } else if (result == BackgroundRemovalSupport.NO) {
      dispatchEvent(Event.BG_REMOVAL_UNSUPPORTED)
    }
  }

  /**
   * Writes position, size and rotation directly and marks the initial position as set. It then
   * dispatches the position event before the placement-invalid event and returns this for
   * chaining.
   */
  open fun setPlacement(
    xCord: Double,
    yCord: Double,
    rotation: Float,
    scale: Double
  ): ImageStickerLayerSettings {
    normalizedXValue = xCord
    normalizedYValue = yCord
    stickerSizeValue = scale
    rotationValue = rotation

    hasInitialPosition = true

    dispatchEvent(Event.SpriteLayer_POSITION)
    dispatchEvent(Event.SpriteLayer_PLACEMENT_INVALID)

    return this
  }

  open fun setStickerSourceAsync(rawSticker: ImageStickerAsset) {
    val taskId = "Set_Sticker_Source${System.identityHashCode(null)}"

    // Each call starts a new thread, so overlapping calls are ordered only by stickerLock.
    StickerSourceUpdateTask(taskId,
      this,
      rawSticker).start()
  }

  /**
   * Runs the resolve-and-assign step on its own named thread.
   */
  protected class StickerSourceUpdateTask(
    key: String,
    private val settings: ImageStickerLayerSettings,
    private val rawSticker: ImageStickerAsset
  ) : ThreadUtils.NamedThread(key) {

    override fun run() {
      settings.stickerLock.withLock {
        val sticker = settings.resolveSticker(rawSticker)
        // True when exactly one of the new and the current sticker is a GIF
        val needsTransition =
          settings.stickerConfig?.let {
            // Example: replacing a PNG with a GIF compares true != false, so a transition runs.
            // With no current sticker the let is skipped, null == true is false, and no transition
            // runs.
            sticker.source.getImageFormat() == ImageFileFormat.GIF !=
                (settings.stickerConfig?.source?.getImageFormat() == ImageFileFormat.GIF)
          } == true

        // The background transition brackets taking the settings lock. The assignment below runs
        // while that lock is held, and the lock is released before updateStickerChanged is called.
        if (needsTransition) {
          settings.startBackgroundTransition()
          settings.lock.lock()
          settings.stopBackgroundTransition()
        }
        settings.stickerConfig = sticker
        settings.variantCount = sticker.variantCount
        // Brings the old index into range for the new asset: index 4 with three variants becomes
        // 1.
        settings.variant = settings.variant % sticker.variantCount

        if (needsTransition) {
          settings.lock.unlock()
          settings.updateStickerChanged()
        }

        settings.dispatchEvent(Event.CONFIG)
      }
    }
  }

  /**
   * CONFIG and the background-removal events reuse the Key strings, so each string names both an
   * event and a key.
   */
  object Event {
    const val SpriteLayer_POSITION = "ImageStickerLayerSettings.SpriteLayer.POSITION"
    const val SpriteLayer_PLACEMENT_INVALID = "ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID"

    const val CONFIG = Key.CONFIG
    const val BG_REMOVAL_SUPPORTED = Key.BG_REMOVAL_SUPPORTED
    const val BG_REMOVAL_UNSUPPORTED = Key.BG_REMOVAL_UNSUPPORTED
  }

  object Key {
    const val REMOVE_BACKGROUND = "ImageStickerLayerSettings.REMOVE_BACKGROUND"

    const val CONFIG = "ImageStickerLayerSettings.CONFIG"

    const val BG_REMOVAL_SUPPORTED = "ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED"
    const val BG_REMOVAL_UNSUPPORTED = "ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED"
  }
}
