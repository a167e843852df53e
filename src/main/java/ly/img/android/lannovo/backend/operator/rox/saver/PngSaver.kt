/*
 * Writes the transformed image as one PNG file. startExport fixes the pixel size and opens the
 * output stream. processChunk then waits until requestTile returns a source texture. It draws that
 * texture through a PNG preparation program into a framebuffer texture, reads the pixels back and
 * compresses them into the stream. One successful chunk finishes the export.
 */
package ly.img.android.lannovo.backend.operator.rox.saver

import android.graphics.Bitmap
import geometry.PathBounds
import java.io.OutputStream
import javax.microedition.khronos.opengles.GL10
import kotlin.math.roundToInt
import ly.img.android.opengl.programs.GlProgramPreparePNGData
import ly.img.android.opengl.textures.GlFrameBufferTexture
import app.gif.GlTexture
import ly.img.android.lannovo.backend.model.state.EditorSaveState
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.TransformSettings
import ly.img.android.lannovo.backend.operator.rox.RoxSaveOperation
import numbers.limitTo
import streams.ContentStreams

public class PngSaver(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {
  private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

  private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

  private val saveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }

  /**
   * Created with runOnRecreate set, so the framebuffer texture is rebuilt for each new GL context.
   */
  private val prepareTexture by SetupInit(true) {
    GlFrameBufferTexture().apply {
      setFilterMin(GL10.GL_NEAREST)
    }
  }

  private var outputStream: OutputStream? = null

  /**
   * Set in startExport and used for both the viewport and the bitmap, so the read-back pixels fit
   * the bitmap's dimensions.
   */
  private var width = 0
  private var height = 0

  private val colorShiftGlProgram by SetupInit(runOnRecreate = true) {
    GlProgramPreparePNGData()
  }

  override fun startChunkBench() {}
  override fun interruptChunkBench() {}

  override fun finishingExport() {
    outputStream = null
  }

  override fun processChunk(step: Int): ChunkResult {
    val drawRect = transformSettings.transformRect(PathBounds.obtain())

    val rectRequestId = requestTile(drawRect)
    // The pooled rect can be recycled right away because requestTile has already consumed it.
    drawRect.recycle()

    // While the source is not ready, INIT_PHASE makes the base class retry without advancing the
    // step.
    if (rectRequestId == null) return ChunkResult.INIT_PHASE

    updatePreviewTexture(rectRequestId)

    prepareTexture.apply {
      setViewport(width, height)
      try {
        bindFramebuffer(true, 0)
        colorShiftGlProgram.apply {
          begin()
          setInputTexture(rectRequestId)
          end()
        }
      } catch (e: Exception) {
        // Exceptions are only printed, and the finally block unbinds the framebuffer in every
        // case.
        e.printStackTrace()
      } finally {
        unbind()
      }
    }

    // use closes the stream after compressing, even if compression throws.
    outputStream.use { stream ->
      val bitmap = Bitmap.createBitmap(
        prepareTexture.readPixels().pixels,
        width,
        height,
        Bitmap.Config.ARGB_8888
      )
      // Android ignores the quality argument for lossless PNG output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
      bitmap.recycle()
    }

    // DONE after a single pass makes the base class call finishingExport.
    return ChunkResult.DONE
  }

  override fun startExport() {
    val visibleRect = showState.getVisibleRect(PathBounds.obtain())

    // Caps each side at the maximum texture size, so a 5000-wide rect with a 4096 limit becomes
    // 4096.
    val maxWidth = visibleRect.width.limitTo(GlTexture.getMaxSize())
    val maxHeight = visibleRect.height.limitTo(GlTexture.getMaxSize())
    val screenSize = PathBounds.obtain(visibleRect.width, visibleRect.height, maxWidth, maxHeight)

    // A fixed export size overrides the size taken from the visible rect.
    if (transformSettings.exportSize.hasFixedSize()) {
      width = transformSettings.exportSize.exportWidth
      height = transformSettings.exportSize.exportHeight
    } else {
      width = screenSize.width.roundToInt()
      height = screenSize.height.roundToInt()
    }
    screenSize.recycle()

    visibleRect.recycle()

    // Without an output URI the stream is left null.
    val outputUri = saveState.outputUri ?: return

    outputStream = ContentStreams.openOutputStream(outputUri)
  }
}
