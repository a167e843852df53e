/*
 * Holds the export state: the output destination, the chosen image format and whether an export is
 * running. prepareOutput clears the old output, resolves the format and fills outputUri for the
 * configured output mode. startExport reads outputUri when it reports a result, so the output has
 * to be prepared before it. It either asks the GL surface view to export, or renders on the GL
 * thread until exporting turns false. onExportDone clears that flag, finalizes gallery output,
 * hands the result to the stored callback on the main thread and fires the done event.
 */
package ly.img.android.lannovo.backend.model.state

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException
import ly.img.android.opengl.canvas.GlThreadRunner
import ly.img.android.lannovo.backend.decoder.ImageFileFormat
import ly.img.android.lannovo.backend.model.state.manager.ImglyState
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.backend.operator.rox.RoxOperation
import ly.img.android.lannovo.backend.operator.rox.RoxOperator
import ly.img.android.lannovo.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.lannovo.backend.views.ImageGlSurfaceView
import ly.img.android.lannovo.utils.ThreadUtils
import ly.img.android.lannovo.utils.ImageSaver
import ly.img.android.lannovo.utils.Trace
import ly.img.android.lannovo.utils.ClassLoadUtils
import output.ImageFormat
import output.OutputType
import product.Product
import sdk.ClassArrayResources

/**
 * Export state: output destination, output format and export progress.
 */
class EditorSaveState : ImglyState() {
    /**
     * Destination of the exported image, **null** until the output has been prepared.
     */
    var outputUri: Uri? = null

    /**
     * @suppress
     */
    var saver: AbstractRoxSaver? = null

    /**
     * Several threads use this flag. The caller of startExport and onExportDone write it, and the
     * GL-thread render loop reads it. Volatile lets the loop see the change to false.
     */
    @Volatile
    var exporting = false
        private set
    /**
     * Stored only on the surface-view export path. onExportDone delivers it once on the main
     * thread and then clears it.
     */
    private var callback: SaveCallback? = null
    /**
     * Caches the result of resolveFormat. It starts at AUTO, so a first call with no resetOutput
     * detects the format without consulting SaveSettings. After resetOutput it is null, and
     * SaveSettings is read first.
     */
    private var format: ImageFormat? = ImageFormat.AUTO

    /**
     * All operations needed to render the export.
     *
     * @suppress
     */
    val operations: Array<Class<out RoxOperation>>
        get() {
            // Rebuilt on every read from the class list in ClassArrayResources.roxOperations,
            // typed as RoxOperation subclasses. The GL-thread export hands it to its RoxOperator.
            return ClassLoadUtils.recursiveClassArrayLoad(
                    ClassArrayResources.roxOperations,
                    RoxOperation::class.java
            )
        }

    /**
     * Determine the format of the rendered image form stateSettings and on image properties
     */
    fun resolveFormat(): ImageFormat {
        var format = this.format
        if (format == null) {
            format = getStateModel(SaveSettings::class).getOutputFormat()
        }
        // Only AUTO is resolved further. Any concrete format, cached or taken from SaveSettings,
        // is returned unchanged. Example: a GIF image source gives IMAGE_PNG, and a missing source
        // counts as UNSUPPORTED and gives IMAGE_JPEG.
        if (format === ImageFormat.AUTO) {
            val loadState = getStateModel(LoadState::class.java)
            if (loadState.sourceType !== LoadState.SourceType.IMAGE) {
                format = ImageFormat.VIDEO_MP4
            } else {
                val source = loadState.getImageSource()
                val imageFormat =
                        if (source == null) ImageFileFormat.UNSUPPORTED else source.getImageFormat()
                format = when (imageFormat) {
                    ImageFileFormat.PNG -> ImageFormat.IMAGE_PNG
                    ImageFileFormat.GIF -> ImageFormat.IMAGE_PNG
                    ImageFileFormat.JPEG -> ImageFormat.IMAGE_JPEG
                    else -> ImageFormat.IMAGE_JPEG
                }
            }
            // This check sits inside the AUTO branch, so it overrides even the VIDEO_MP4 choice
            // when EditorShowState asks for PNG.
            if (getStateModel(EditorShowState::class).requiresPngFormat()) {
                format = ImageFormat.IMAGE_PNG
            }
        }
        // Stores the result, so later calls return the same format until resetOutput clears it.
        return format.also { this.format = it }
    }

    /**
     * Indicates whether the exported image needs rendering or not, depending on its applied operations.
     *
     * @param skipTrim Ignore operations that trim the video.
     *
     * @return true if the snapshot and/or video export needs to be rendered.
     */
    fun needsRender(skipTrim: Boolean): Boolean {
        // Uses the non-short-circuit `or`, so every check runs. Example: with skipTrim true and
        // only TrimSettings changed, the result is false. VideoCompositionSettings counts only for
        // Product.VESDK.
        return hasChanges("ly.img.android.lannovo.backend.model.state.TransformSettings") or
                hasChanges("ly.img.android.lannovo.backend.model.state.FilterSettings") or
                hasChanges("ly.img.android.lannovo.backend.model.state.FocusSettings") or
                hasChanges("ly.img.android.lannovo.backend.model.state.ColorAdjustmentSettings") or
                hasChanges("ly.img.android.lannovo.backend.model.state.AudioOverlaySettings") or
                hasChanges("ly.img.android.lannovo.backend.model.state.BackgroundRemovalSettings") or
                (if (product == Product.VESDK)
                    hasChanges("ly.img.android.lannovo.backend.model.state.VideoCompositionSettings")
                else false) or
                (if (!skipTrim) hasChanges("ly.img.android.lannovo.backend.model.state.TrimSettings") else false) or
                // The layer list is checked by class through hasModelChanges, while the others are
                // checked by their class-name strings.
                hasModelChanges(LayerListSettings::class.java)
    }

    /**
     * @suppress
     */
    fun onExportDone() {
        // Source and result are read now, before posting, so a later resetOutput does not change
        // what the callback receives.
        if (callback != null) {
            val loadSettingsModel = getStateModel(LoadSettings::class.java)
            val sourceUri = loadSettingsModel.sourceUri
            val resultUri = outputUri
            // Throws a NullPointerException if no state handler is attached while a callback is
            // pending.
            val handler = stateHandler!!
            ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
                override fun run() {
                    callback?.onExportFinished(handler, sourceUri, resultUri)
                    callback = null
                }
            })
        }
        // Ends the GL-thread render loop of startExport after its current frame.
        exporting = false
        val uri = outputUri
        val saveSettings: SaveSettings = getStateModel(SaveSettings::class)
        // Finalizing happens only in gallery mode and only when an output URI exists.
        val earlyDispose = saveSettings.getOutputMode() === OutputType.GALLERY_URI
        if (earlyDispose && uri != null) {
            ImageSaver.finalizeGalleryUri(uri)
        }
        dispatchEvent("EditorSaveState.EXPORT_DONE")
    }

    fun prepareOutput(
            activity: Activity,
            onError: () -> Unit,
            onSuccess: () -> Unit
    ) {
        // Clearing first sets the format to null, so resolveFormat reads SaveSettings again.
        resetOutput()
        val saveSettings = getStateModel(SaveSettings::class)
        when (saveSettings.getOutputMode()) {
            OutputType.TEMP -> {
                val extension = resolveFormat().getExtension()
                try {
                    // Creates a file in the default temp directory with the prefix imgly_ and the
                    // format's extension. An IOException leads to onError instead of onSuccess.
                    outputUri = Uri.fromFile(File.createTempFile("imgly_", extension))
                    onSuccess()
                } catch (e: IOException) {
                    e.printStackTrace()
                    onError()
                }
            }
            OutputType.GALLERY_URI -> {
                // This path completes asynchronously. The name is the output name, or the current
                // time in milliseconds, passed through the file name formatter. The folder falls
                // back to an empty string.
                ImageSaver.createGalleryUri(
                        activity,
                        resolveFormat(),
                        saveSettings.getOutputFolder() ?: "",
                        SaveSettings.getFileNameFormatter().invoke(saveSettings.getOutputName() ?: System.currentTimeMillis().toString())
                ) { uri ->
                    outputUri = uri
                    // A null URI from the gallery leads to onError.
                    when(outputUri) {
                        null -> onError()
                        else -> onSuccess()
                    }
                }
            }
            OutputType.USER_URI -> {
                // The URI is taken from the settings as is, and onSuccess runs at once. For any
                // other output mode, neither onError nor onSuccess runs.
                outputUri = saveSettings.getOutputUri()
                onSuccess()
            }
            else -> {}
        }
    }

    /**
     * Export handler which host an file output result
     * @see ly.img.android.lannovo.backend.model.state.EditorSaveState
     */
    fun interface SaveCallback {
        /**
         * @param stateHandler Modified state instance when the export was started.
         */
        fun onExportFinished(
                stateHandler: StateHandler,
                sourceUri: Uri?,
                resultUri: Uri?
        )
    }

    /**
     * Runs [onGranted] when the export may be written, else [onMissing]: writing into the gallery needs
     * WRITE_EXTERNAL_STORAGE below Android 10.
     */
    fun checkPermissions(activity: Activity, onMissing: () -> Unit, onGranted: () -> Unit) {
        val saveSettings = getStateModel(SaveSettings::class)
        val needsStorage = saveSettings.getOutputMode() === OutputType.GALLERY_URI && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        // Every other combination of mode, API level and permission runs onGranted without a
        // check.
        if (needsStorage && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            onMissing()
        } else {
            onGranted()
        }
    }

    /**
     * Clears the output destination and the resolved format.
     */
    fun resetOutput() {
        outputUri = null
        // The format is set to null rather than AUTO, so the next resolveFormat consults
        // SaveSettings.
        format = null
    }

    /**
     * Starts the export; [callback] receives the state handler, the source and the result.
     */
    fun startExport(context: Context?, callback: SaveCallback, progressState: ProgressState.ProgressListener?) {
        // The flag and the START event come before the path is chosen, so both paths see exporting
        // as true.
        exporting = true
        dispatchEvent("EditorSaveState.EXPORT_START")
        val editorShowState: EditorShowState = getStateModel(EditorShowState::class.java)
        val imageGlSurfaceView: ImageGlSurfaceView? = editorShowState.getGlSurfaceView()
        // On the surface-view path, the stored callback is delivered later by onExportDone, and
        // the progress listener is registered only when one is given.
        if (imageGlSurfaceView != null) {
            this.callback = callback
            if (progressState != null) {
                getStateModel(ProgressState::class.java).setProgressListener(progressState)
            }
            imageGlSurfaceView.requestExport()
        } else {
            // On this path the field stays null, so onExportDone calls nothing. The callback
            // parameter is called directly after rendering.
            this.callback = null
            // This lock is released on the main thread after a successful export, or in the catch
            // below when the export throws.
            ThreadUtils.lockGlRendering()
            GlThreadRunner.runOnGlThread(object : Runnable {
                // A failed export gives the hold back and ends, so a later accept can export again.
                override fun run() = try { export() } catch (e: Throwable) { exporting = false; ThreadUtils.unlockGlRendering(); throw e }

                fun export() {
                    // Create a state export Handler if not already set
                    val stateHandler: StateHandler = this@EditorSaveState.stateHandler ?: run {
                        StateHandler(context, this@EditorSaveState.settingsList as SettingsList)
                    }
                    stateHandler[LoadState::class].loadSource()
                    // Renders into a fixed viewport of 1000 by 1000.
                    stateHandler[EditorShowState::class].setViewport(0, 0, 1000, 1000)
                    val roxOperator = RoxOperator(stateHandler, true)

                    roxOperator.setExportOperations(*operations)
                    val progress: ProgressState = stateHandler[ProgressState::class]
                    progress.notifyExportStart()

                    Trace.log("Renderer", "start rendering")
                    // Renders at least one frame, then keeps rendering while exporting is true. In
                    // this class, only onExportDone clears it while the loop runs.
                    do {
                        Trace.log("Renderer", "render frame")

                        roxOperator.render(false)

                        Trace.log("Renderer", "after render frame")
                    } while (exporting)
                    Trace.log("Renderer", "render done")

                    // Source and result are read only after rendering ends, so they reflect any
                    // output set during the export.
                    val loadSettings: LoadSettings = stateHandler[LoadSettings::class]
                    val uri: Uri? = loadSettings.sourceUri
                    val resultUri: Uri? = outputUri

                    ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
                        override fun run() {
                            // Uses the callback parameter, not the field, and releases the GL lock
                            // only after the callback returns.
                            callback.onExportFinished(stateHandler, uri, resultUri)
                            ThreadUtils.unlockGlRendering()
                        }
                    })
                }
            })
        }
    }

    /**
     * Starts the export with a lambda as callback.
     */
    fun startExportWithHandler(
            context: Context?,
            callback: (
                    stateHandler: StateHandler,
                    sourceUri: Uri?,
                    resultUri: Uri?
            ) -> Unit
    ) {
        // The lambda is wrapped through the SaveCallback fun interface, and no progress listener
        // is passed.
        startExport(
                context,
                SaveCallback(callback),
                null
        )
    }

}
