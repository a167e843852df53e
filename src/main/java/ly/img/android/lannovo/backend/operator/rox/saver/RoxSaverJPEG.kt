/*
 * Exports the edited image as a JPEG in one of two modes, chosen in startExport from the output
 * size. If either side is under 64 pixels the whole image is one tile: processChunk compresses it
 * as a Bitmap into a temporary file, and finishingExport merges that file with the source EXIF
 * into the output. Otherwise a native JPEG header, merged with the source EXIF, is written
 * straight to the output. Each processChunk call then renders one tile, draws it into the preview,
 * reads it back and appends it, and finishingExport writes the end marker. startExport must run
 * first, because it sets the sizes, counts, scaleFactor and outputStream that every later call
 * reads.
 */
package ly.img.android.lannovo.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import exif.ExifTags
import geometry.PathBounds
import gl.GlUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import jpeg.NativeJpeg
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sqrt
import ly.img.android.opengl.canvas.ImageShape
import ly.img.android.lannovo.backend.decoder.Decoder
import ly.img.android.lannovo.backend.model.state.EditorSaveState
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.LoadSettings
import ly.img.android.lannovo.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.lannovo.backend.model.state.ProgressState
import ly.img.android.lannovo.backend.model.state.TransformSettings
import ly.img.android.lannovo.backend.operator.rox.RoxSaveOperation
import ly.img.android.lannovo.utils.UriUtils
import memory.MemoryInfo
import programs.ColorShiftProgram
import programs.ShapeProgram
import streams.ContentStreams
import app.gif.CopyTexture
import app.gif.GlTexture

/**
 * Implements the [AbstractRoxSaver] to handle JPEG exports.
 * Large images are written tile by tile through the native-jpeg library.
 */
class RoxSaverJPEG(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {
    /**
     * JPEG quality from the save settings, used by both the native header and Bitmap.compress.
     */
    private var quality: Int = 0
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0
    /**
     * Size of one tile in output pixels; in tiled mode tileHeight is later rounded up to a
     * multiple of 8 or 64.
     */
    private var tileWidth: Int = 0
    private var tileHeight: Int = 0
    private var columnCount: Int = 0
    private var rowCount: Int = 0
    private var chunkCount: Int = 0
    private var isSinglePass: Boolean = false
    /**
     * Set only in single-pass mode, where it holds the compressed image until finishingExport adds
     * EXIF.
     */
    private var tempFile: File? = null
    /**
     * Crop area in source coordinates; getChunkRect lays out every tile from its left and top
     * edges.
     */
    private lateinit var cropRect: PathBounds
    private lateinit var outputStream: OutputStream
    private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    private val photoEditorSaveSettings: PhotoEditorSaveSettings by lazy { stateHandler.getStateModel(PhotoEditorSaveSettings::class.java) }
    private val editorSaveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val progressState: ProgressState by lazy { stateHandler.getStateModel(ProgressState::class.java) }
    private val editorShowState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val loadSettings: LoadSettings by lazy { stateHandler.getStateModel(LoadSettings::class.java) }
    /**
     * Render target that each tile is drawn into and read back from; it uses nearest filtering,
     * while the preview target uses linear.
     */
    private val prepareTexture: CopyTexture by SetupInit(true) {
        CopyTexture().also {
            it.setFilter(GLES20.GL_NEAREST)
        }
    }
    /**
     * Quad placed at the current chunk's spot within the crop, used to draw the tile into the
     * preview.
     */
    private val previewChunkRect: ImageShape by SetupInit(true, ::ImageShape)
    private val previewTexture: CopyTexture by SetupInit(true) {
        CopyTexture().also {
            it.setFilter(GLES20.GL_LINEAR)
        }
    }
    private val colorShiftGlProgram: ColorShiftProgram by SetupInit(true) { ColorShiftProgram() }
    private val shapeDraw: ShapeProgram by SetupInit(true) { ShapeProgram() }
    /**
     * Source units per output pixel. A crop 4000 wide exported at a fixed width of 2000 gives 2.0,
     * so each tile covers twice its pixel size of the crop.
     */
    private var scaleFactor = 1F
    /**
     * One scratch buffer shared by every native call.
     */
    private val chunkBuffer = ByteArray(8192)

    override fun startExport() {
        loadNativeLibrary()
        cropRect = transformSettings.computeCropRect(transformSettings.computeTransformation())
        // One fifth of the available memory is the budget that sets the row count.
        val availableMemory = MemoryInfo.availableMemory() / 5
        val maxSize = GlTexture.maxTextureSize()
        // A maximum texture size of 4096 gives floor(sqrt(4096*4096/2)) = 2896, halved to 1448.
        val maxTileSize = floor(sqrt(maxSize * maxSize / 2.0)) / 2.0
        quality = photoEditorSaveSettings.jpegQuality
        if (transformSettings.exportSize.hasFixedSize()) {
            // Scale the crop to the requested export size
            imageWidth = transformSettings.exportSize.exportWidth
            imageHeight = transformSettings.exportSize.exportHeight
            // Only the rounded crop width sets the factor, and the height is scaled by the same
            // value.
            scaleFactor = cropRect.width.roundToInt().toFloat() / imageWidth
        } else {
            // Export the crop at its own size
            imageWidth = cropRect.width.roundToInt()
            imageHeight = cropRect.height.roundToInt()
            scaleFactor = 1F
        }
        // If we can do it in a single pass, we try to read it back and save it.
        isSinglePass = !(imageWidth >= 64 && imageHeight >= 64)
        if (isSinglePass) {
            columnCount = 1
            rowCount = 1
            tileWidth = imageWidth
            tileHeight = imageHeight
        } else {
            // At least three columns are used. A width of 2000 with a maximum tile of 1448 gives
            // ceil(1.38) = 2, which is raised to 3.
            columnCount = ceil(imageWidth / maxTileSize).toInt().coerceAtLeast(3)
            // Rows come from 4 bytes per pixel of the whole image over the budget. 4000x3000 is
            // 48,000,000 bytes, so a budget of 20,000,000 gives ceil(2.4) = 3.
            rowCount = ceil(imageWidth * imageHeight * 4.0 / availableMemory).toInt().coerceAtLeast(3)
            tileHeight = ceil(imageHeight.toFloat() / rowCount).toInt()
            // With a width divisible by 8, the height is rounded up to a multiple of 8. A tile
            // height of 1001 gets 7 added, giving 1008.
            if (imageWidth % 8 == 0) {
                tileWidth = ceil(imageWidth.toFloat() / columnCount).toInt()
                // calculate the offset for the height to match with multiple of 8.
                val heightOffset = (8 - (tileHeight % 8)) % 8
                //we increase the size of height to be multiple of 8
                tileHeight += heightOffset
            } else {
                tileWidth = ceil(imageWidth.toFloat() / columnCount).toInt()
                // Otherwise the height is rounded up to a multiple of 64. A tile height of 1000
                // has 1000 % 64 = 40, so 24 is added, giving 1024.
                val heightOffset = (8 * 8 - (tileHeight % (8 * 8))) % (8 * 8)
                //we increase the size of height to be multiple of 64
                tileHeight += heightOffset
                // Taking off one step of 64 keeps the height a multiple of 64.
                if (tileHeight > maxTileSize) {
                    //if it got too large then we revert back.
                    tileHeight -= (8 * 8)
                }
                // fewer rows are needed if the taller tiles already cover the image height
                if (tileHeight * rowCount > imageHeight) {
                    // For an image 100 high with 3 rows, the tile height 34 rounds up to 64, and
                    // 64*3 = 192 > 100 drops the rows to ceil(1.56) = 2.
                    rowCount = ceil(imageHeight.toFloat() / tileHeight).toInt()
                }
            }
        }
        // Total tile count, which processChunk uses both for progress and to detect the last tile.
        chunkCount = rowCount * columnCount
        if (!isSinglePass) {
            // The native header goes into a temporary file first, so writeExif can read it back as
            // a stream. Orientation is set to 1, the EXIF value for unrotated, before the merge.
            val headerFile = createTempFile()
            headerFile.outputStream().use {
                writeHeader(it, chunkBuffer, imageWidth, imageHeight, tileWidth, tileHeight, quality)
            }
            headerFile.inputStream().use { headerStream ->
                val exifInfo = photoEditorSaveSettings.exifInfo
                exifInfo[ExifTags.Tag.ORIENTATION] = 1.toShort()
                val realOutput = ContentStreams.openOutputStream(editorSaveState.outputUri!!) ?: return
                // This stream stays open after the block, because each tile is appended to it and
                // finishingExport closes it.
                outputStream = realOutput
                Decoder.getInputStream(loadSettings.sourceUri).use {
                    exifInfo.writeExif(it, headerStream, outputStream, false)
                }
                // The source URI is released once its EXIF has been copied.
                loadSettings.sourceUri?.let { UriUtils.release(it) }
            }
            headerFile.delete()
        } else {
            // The small image is compressed into a temporary file first.
            tempFile = createTempFile()
            // In single-pass mode the Bitmap JPEG goes into the temporary file rather than the
            // real output.
            outputStream = FileOutputStream(tempFile)
        }
    }

    override fun startChunkBench() {}

    override fun interruptChunkBench() {}

    /**
     * Renders, previews and writes the tile at the given index, then returns DONE after the last
     * index or PROCESSING before it.
     */
    override fun processChunk(index: Int): ChunkResult {
        val chunkRect = getChunkRect(index)
        val texture = requestTile(chunkRect, scaleFactor)
        chunkRect.normalize()
        previewChunkRect.setShape(chunkRect, null, cropRect)
        // The rect comes from PathBounds.obtain, so it is recycled once the preview shape has
        // copied its values.
        chunkRect.recycle()
        // A null tile yields INIT_PHASE, and nothing is written for this index.
        if (texture == null) {
            return ChunkResult.INIT_PHASE
        }
        if (isSinglePass) {
            // The single tile covers the whole image, so it is compressed at once and the export
            // is done.
            prepareTexture.copyFrom(texture, imageWidth, imageHeight)
            prepareTexture.readBitmap().compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            return ChunkResult.DONE
        }
        prepareTexture.changeSize(tileHeight, tileWidth)
        try {
            // The colour-shift program renders the source tile into prepareTexture. Errors are
            // only printed, and the finally block always ends the recording.
            prepareTexture.startRecording(true, 0)
            colorShiftGlProgram.run {
                useProgram()
                source = texture
                transformToFramebuffer()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            prepareTexture.stopRecording()
        }
        // The same tile is also drawn at its position on a stage-sized texture, which becomes the
        // live preview.
        previewTexture.changeSize(editorShowState.stageWidth, editorShowState.stageHeight)
        try {
            previewTexture.startRecording(false, 0)
            previewChunkRect.enable(shapeDraw)
            shapeDraw.texture = texture
            previewChunkRect.draw()
            previewChunkRect.disable()
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            previewTexture.stopRecording()
        }
        // Progress counts index + 1 of chunkCount, so the last tile reports a full bar.
        progressState.setExportProgress(0, chunkCount, index + 1)
        updatePreviewTexture(previewTexture)
        // Read the tile back and let the native encoder append it to the output.
        val readTexture = prepareTexture
        // Binding the tile's framebuffer lets readPixels read it, and glFinish waits for the GPU
        // before the native encoder uses the pixels.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, readTexture.frameBufferHandle)
        readTexture.pixelBuffer.readPixels(readTexture.textureWidth, readTexture.textureHeight)
        GLES20.glFinish()
        // The native encoder appends this tile's data to outputStream, using chunkBuffer as
        // scratch space.
        readChunkInSwappedOrder(outputStream, chunkBuffer)
        GlUtils.checkError()
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        // The pixel buffer read is closed only after the framebuffer is unbound.
        readTexture.pixelBuffer.finishRead()
        return when {
            index >= chunkCount - 1 -> ChunkResult.DONE
            else -> ChunkResult.PROCESSING
        }
    }

    /**
     * Tiles are numbered row by row in source units. With 3 columns, index 4 is row 1, column 1,
     * so at scale 1 with a tile width of 1334 its left edge is cropRect.left + 1334.
     */
    private fun getChunkRect(index: Int): PathBounds {
        val yStep = index / columnCount
        val xStep = index % columnCount
        val chunkWidth = tileWidth * scaleFactor
        val chunkHeight = tileHeight * scaleFactor
        val chunkLeft = cropRect.left + xStep * chunkWidth
        val chunkTop = cropRect.top + yStep * chunkHeight
        return PathBounds.obtain(chunkLeft, chunkTop, chunkLeft + chunkWidth, chunkTop + chunkHeight)
    }

    /**
     * In single-pass mode the temporary JPEG is closed, then copied into the output together with
     * the source EXIF, orientation set to 1, and the file is deleted. In tiled mode the end marker
     * is written and the stream is flushed and closed.
     */
    override fun finishingExport() {
        if (isSinglePass) {
            outputStream.close()
            val exifIO = photoEditorSaveSettings.exifInfo
            exifIO[ExifTags.Tag.ORIENTATION] = 1.toShort()
            ContentStreams.openOutputStream(editorSaveState.outputUri!!).use { expOut ->
                FileInputStream(tempFile).use { originInputStream ->
                    Decoder.getInputStream(loadSettings.sourceUri).use { originStream ->
                        exifIO.writeExif(originStream, originInputStream, expOut, true)
                    }
                }
            }
            loadSettings.sourceUri?.let { UriUtils.release(it) }
            tempFile?.delete()
        } else {
            writeEOF(outputStream, chunkBuffer)
            outputStream.flush()
            outputStream.close()
        }
    }

    /**
     * Thin wrappers that pass the output stream and scratch buffer through to NativeJpeg.
     */
    private fun readChunkInSwappedOrder(outputStream: OutputStream, buffer: ByteArray) = NativeJpeg.readChunkInSwappedOrder(outputStream, buffer)
    private fun writeEOF(outputStream: OutputStream, buffer: ByteArray) = NativeJpeg.writeEOF(outputStream, buffer)
    private fun writeHeader(
        outputStream: OutputStream,
        buffer: ByteArray,
        imageWidth: Int,
        imageHeight: Int,
        tileWidth: Int,
        tileHeight: Int,
        quality: Int,
    ) = NativeJpeg.writeHeader(outputStream, buffer, imageWidth, imageHeight, tileWidth, tileHeight, quality)

    companion object {
        // The lazy delegate runs NativeJpeg.load() only once per process.
        private val nativeLibraryLoader by lazy {
            NativeJpeg.load()
        }

        /**
         * Loads the native library once, before an export starts.
         */
        @Suppress("UNUSED_EXPRESSION")
        private fun loadNativeLibrary() {
            nativeLibraryLoader // Load native library
        }
    }
}
