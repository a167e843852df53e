/*
 * Hosts the photo and video editor screen: it builds the UI from the shared StateHandler, relays
 * back and close presses to the menu state, and turns a finished or canceled edit into an
 * EditorResult. An export runs in this order: startExportIfValid checks the trim, locks the
 * orientation and queues exportCheckTask on the worker. executeSave then picks whether to render,
 * requests permissions and calls performSave, which starts the render. saveResult builds the
 * result on a worker thread, and setExportResult sends it back as an activity result or as a
 * broadcast. The toolIds list and toolIndex let showNextTool open the tools one at a time on
 * startup.
 */
package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import permissions.PermissionRequest
import export.ExportMode
import ly.img.android.lannovo.backend.model.state.EditorSaveState
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.LoadSettings
import ly.img.android.lannovo.backend.model.state.LoadState
import ly.img.android.lannovo.backend.model.state.ProgressState
import ly.img.android.lannovo.backend.model.state.SaveSettings
import ly.img.android.lannovo.backend.model.state.SmartStickerConfig
import ly.img.android.lannovo.backend.model.state.TransformSettings
import ly.img.android.lannovo.backend.model.state.TrimSettings
import ly.img.android.lannovo.backend.model.state.VideoState
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.backend.operator.rox.RoxSaveOperation
import ly.img.android.lannovo.ui.model.state.UIConfigScreenOrientation
import ly.img.android.lannovo.ui.model.state.UiConfigAspect
import ly.img.android.lannovo.ui.model.state.UiConfigComposition
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiConfigTheme
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.widgets.AlertPopupView
import ly.img.android.lannovo.ui.widgets.ConfirmPopupView
import ly.img.android.lannovo.utils.SharedCache
import ly.img.android.lannovo.utils.ThreadUtils
import ly.img.android.lannovo.utils.formatDuration
import feature.Feature
import product.Product
import resources.R
import sdk.EditorResult
import sdk.MediaPermission
import support.prepareExport
import java.util.concurrent.TimeUnit

open class EditorActivity : BaseActivity() {
    private lateinit var menuState: UiStateMenu

    private lateinit var rootView: View

    /**
     * Subclasses can override this to inflate a different layout in initializeEditor.
     */
    protected open val layoutId = R.layout.editor_activity
    /**
     * Position in toolIds of the next tool showNextTool opens; it only grows and is never reset.
     */
    private var toolIndex = 0

    // Tools that are opened one after another by showNextTool
    private val toolIds: List<String> by lazy {
        // The order of additions sets the order the tools open: trim or composition first, then
        // aspect, then the configured initial tool.
        val list: MutableList<String> = ArrayList()
        // Each optional block catches NoClassDefFoundError, so the list can still be built when
        // the classes for that feature are not on the runtime classpath.
        try {
            if (stateHandler.hasFeature(Feature.TRIM)) {
                // Prefers the composition tool id from the main menu's tool list, then the trim
                // tool id, then the fixed composition id; without the COMPOSITION feature it is
                // always the trim id.
                val composition: String? by lazy {
                    val toolList = stateHandler[UiConfigMainMenu::class].toolList
                    if (stateHandler.hasFeature(Feature.COMPOSITION)) {
                        toolList.findById("imgly_tool_composition")?.id
                            ?: toolList.findById("imgly_tool_trim")?.id
                            ?: "imgly_tool_composition"
                    } else {
                        "imgly_tool_trim"
                    }
                }
                val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
                when (trimSettings.forceTrimMode) {
                    TrimSettings.ForceTrim.IF_NEEDED -> {
                        val videoState: VideoState = stateHandler[VideoState::class]
                        // Example: a 90 s video against a 60 s maximum gives a larger
                        // durationInNano, so the trim or composition tool is queued.
                        if (videoState.durationInNano > trimSettings.maximumVideoLength) {
                            composition?.let(list::add)
                        }
                    }
                    TrimSettings.ForceTrim.ALWAYS -> composition?.let(list::add)
                    else -> {
                    }
                }
            }
        } catch (ignore: NoClassDefFoundError) {
        }

        try {
            if (stateHandler.hasFeature(Feature.TRANSFORM)) {
                val uiConfigAspect: UiConfigAspect = stateHandler[UiConfigAspect::class]
                when (uiConfigAspect.forceCropMode) {
                    UiConfigAspect.ForceCropMode.SHOW_TOOL_ALWAYS -> list.add(UiConfigMainMenu.MENU_ITEM_ASPECT)
                    UiConfigAspect.ForceCropMode.SHOW_TOOL_WHEN_CROP_UNMATCHED -> {
                        val transformSettings = stateHandler.getStateModel(TransformSettings::class.java)
                        // With SHOW_TOOL_WHEN_CROP_UNMATCHED, the aspect tool is queued only when
                        // the current crop does not match the allowed aspects.
                        if (transformSettings.hasUnmatchedCrop) {
                            list.add(UiConfigMainMenu.MENU_ITEM_ASPECT)
                        }
                    }
                    else -> {
                    }
                }
            }
        } catch (ignore: NoClassDefFoundError) {
        }

        // A configured initial tool is appended last, so it opens after any forced trim or aspect
        // tool.
        stateHandler[UiConfigMainMenu::class].initialTool?.let(list::add)

        list
    }

    /**
     * Reading this property can show a dialog as a side effect, so it is read only just before an
     * export starts.
     */
    private val isTrimValid: Boolean
        get() {
            val loadState: LoadState = stateHandler[LoadState::class]
            if (loadState.sourceType == LoadState.SourceType.VIDEO) {
                val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
                // Example: a 1 s trim against a 2 s minimum fails here and the export is blocked.
                if (trimSettings.getTrimLength() < trimSettings.minimalVideoLength) {
                    // checkVideoDuration(false) returns true only when it has already shown its
                    // own "video too short" alert; otherwise this dialog offers to open the
                    // composition tool instead.
                    if (!checkVideoDuration(false)) {
                        val dialog = ConfirmPopupView(this)
                            .setListener { result: Boolean ->
                                if (result) {
                                    menuState.openTool("imgly_tool_composition")
                                }
                            }
                        dialog.show(
                            rootView,
                            getString(R.string.trim_too_short_title),
                            getString(
                                R.string.trim_too_short_message,
                                formatDuration(trimSettings.minimalVideoLength, TimeUnit.NANOSECONDS)
                            ),
                            getString(R.string.trim_too_short_confirm),
                            getString(R.string.trim_too_short_cancel)
                        )
                    }
                    // Returns false whether or not a dialog was shown, so startExportIfValid does
                    // not queue the export.
                    return false
                }
            }
            return true
        }

    /**
     * Closes the editor as canceled, still reporting the product, source and settings dump to the
     * caller.
     */
    private fun finishEditing() {
        val settings: LoadSettings = stateHandler[LoadSettings::class]
        val result = EditorResult.Builder(EditorResult.Status.CANCELED)
        result.setProduct(stateHandler.product)
        result.setSourceUri(settings.sourceUri)
        // The dump is created before resetState is called, so it holds the settings as they were
        // at close.
        result.setSettingsList(stateHandler.createSettingsListDump())
        stateHandler.resetState()

        setExportResult(result)
        finish()
    }

    /**
     * Runs on the worker thread queued by startExportIfValid; the exporting flag check stops a
     * second save from starting while one is running.
     */
    private var exportCheckTask: ThreadUtils.WorkerThreadRunnable =
        object : ThreadUtils.WorkerThreadRunnable("startExport" + System.identityHashCode(null)) {
            override fun run() {
                val exportState: EditorSaveState = stateHandler[EditorSaveState::class]
                if (exportState.exporting) {
                    Log.e("Editor", "Still in export")
                } else {
                    executeSave(stateHandler)
                }
            }
        }

    /**
     * prepareExport runs in both modes; when doExport is false, only that preparation happens and
     * no render starts.
     */
    private fun performSave(state: EditorSaveState, doExport: Boolean) {
        prepareExport(this, stateHandler, resultIdentifier, resultReceiver)

        if (!doExport) {
            return
        }

        stateHandler[ProgressState::class].notifyExportStart()
        // When the export finishes, the callback passes its source and result URIs to saveResult
        // with exportDone set to true.
        state.startExportWithHandler(this) { _, sourceUri, resultUri ->
            saveResult(sourceUri, resultUri, true)
        }
    }

    /**
     * This parameter hides the stateHandler property, so every lookup here uses the handler passed
     * in by exportCheckTask.
     */
    private fun executeSave(stateHandler: StateHandler) {
        var doExport = false

        val saveState: EditorSaveState = stateHandler[EditorSaveState::class]
        // With no resultIdentifier the result goes back through setResult; the export mode then
        // decides whether a render is needed.
        if (resultIdentifier == null) {
            onBeforeSave(stateHandler)
            val saveSettings: SaveSettings = stateHandler[SaveSettings::class]

            doExport = when (saveSettings.exportMode) {
                // EXPORT_IF_NECESSARY renders only when the save state reports that the edits need
                // rendering.
                ExportMode.EXPORT_IF_NECESSARY -> saveState.needsRender(false)
                ExportMode.EXPORT_ALWAYS -> true
                ExportMode.EXPORT_ONLY_SETTINGS_LIST -> false
            }
            if (!doExport) {
                val loadSettings: LoadSettings = stateHandler[LoadSettings::class]
                val sourceUri = loadSettings.sourceUri
                // Without a render, the source URI is also reported as the result URI, with status
                // DONE_WITHOUT_EXPORT.
                saveResult(sourceUri, sourceUri, false)
            }
        }
        // Broadcast mode, where resultIdentifier is set, skips the export-mode choice and always
        // reaches performSave with doExport false.
        if (resultIdentifier != null || doExport) {
            // checkPermissions calls requestStoragePermission when storage access is missing and
            // runs the trailing lambda once saving may go ahead.
            saveState.checkPermissions(
                this,
                { requestStoragePermission() }
            ) {
                // On API 33 and above, media permissions are requested when required; a grant and
                // a denial both go on to performSave.
                if (Build.VERSION.SDK_INT >= 33 && MediaPermission.isRequired()) {
                    PermissionRequest.requestPermissions(
                        EditorBuilderBase.ActivityDelegator(this),
                        PermissionRequest.MEDIA_PERMISSIONS,
                        object : PermissionRequest.Callback {
                            override fun permissionGranted() {
                                performSave(saveState, doExport)
                            }

                            override fun permissionDenied() {
                                performSave(saveState, doExport)
                            }
                        }
                    )
                } else {
                    performSave(saveState, doExport)
                }
            }
        }
    }

    protected open fun onCloseClicked() {
        // Only asks for confirmation when there are unsaved changes, as measured for the current
        // single-tool mode setting.
        if (stateHandler.hasChanges(stateHandler[UiConfigMainMenu::class].isSingleToolModeActive)) {
            ConfirmPopupView(this@EditorActivity)
                .setListener { result: Boolean ->
                    if (result) {
                        finishEditing()
                    }
                }
                .show(
                    rootView,
                    message = getString(
                        if (type == Product.VESDK) {
                            R.string.close_confirm_video
                        } else {
                            R.string.close_confirm_photo
                        }
                    )
                )
        } else {
            finishEditing()
        }
    }

    protected open fun requestStoragePermission() {
        // Restores the configured orientation, undoing the SCREEN_ORIENTATION_LOCKED set by
        // startExportIfValid, because the export stops here.
        applyScreenOrientation()
        // When the platform says a rationale should be shown, only a toast appears; otherwise a
        // popup offers to open this app's system settings page.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
        ) {
            Toast.makeText(
                this,
                getString(R.string.storage_permission_needed),
                Toast.LENGTH_LONG
            ).show()
        } else {
            ConfirmPopupView(this@EditorActivity)
                .setListener { result: Boolean ->
                    if (result) {
                        val i = Intent()
                        i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // The package-scheme URI points the application details screen at this
                        // app.
                        i.data = Uri.fromParts("package", this.packageName, null)
                        this.startActivity(i)
                    }
                }
                .show(
                    rootView,
                    getString(R.string.storage_permission_title),
                    getString(R.string.storage_permission_message),
                    getString(R.string.storage_permission_settings),
                    getString(R.string.storage_permission_cancel)
                )
        }
    }

    open fun initializeEditor() {
        val theme: UiConfigTheme = stateHandler[UiConfigTheme::class]
        // The theme is applied before setContentView, so the layout is inflated with it.
        setTheme(theme.theme)
        stateHandler[LayerListSettings::class].prepareLayers()
        setContentView(layoutId)

        // Falls back to the window's decor view when the layout has no editor_root view; popups
        // are anchored to rootView.
        rootView = findViewById<View>(R.id.editor_root) ?: window.decorView

        // menuState and rootView are lateinit; methods that use them fail if called before this
        // method has run.
        menuState = stateHandler[UiStateMenu::class]
        stateHandler.register(this)
    }

    /**
     * Hide the Editor Menu
     */
    protected open fun hideMenu() {
        menuState.setMenuVisible(false)
    }

    /**
     * Show the Editor Menu
     */
    protected open fun showMenu() {
        menuState.setMenuVisible(true)
    }

    /** A layer was selected: the tool of its options opens. */
    open fun openLayerTool(layerListSettings: LayerListSettings) {
        // Nothing opens when no layer is selected or the selected layer has no tool id.
        layerListSettings.selectedLayer?.getLayerToolId()?.let { stateHandler[UiStateMenu::class].openTool(it) }
    }

    /**
     * Sets the selected layer to null, unless the main menu is in single tool mode.
     *
     * @param layerListSettings LayerListSettings
     */
    protected open fun clearLayerSelection(layerListSettings: LayerListSettings) {
        val uiConfigMainMenu: UiConfigMainMenu = stateHandler[UiConfigMainMenu::class]
        if (uiConfigMainMenu.isSingleToolModeActive) {
            return
        }
        layerListSettings.setSelected(null)
    }

    /**
     * Hook that saveResult calls on the worker thread; returning false keeps the editor open after
     * a save.
     */
    open fun canFinishWithResult(result: EditorResult): Boolean = true

    protected open fun closeActivity() {
        finish()
    }

    open fun onBeforeSave(stateHandler: StateHandler) {}

    /**
     * Builds the result off the main thread, then moves to the main thread to report progress and
     * finish.
     */
    open fun saveResult(sourceUri: Uri?, resultUri: Uri?, exportDone: Boolean) {
        object : ThreadUtils.WorkerThreadRunnable("OnResultSaving" + System.identityHashCode(null)) {
            override fun run() {
                val result = EditorResult.Builder(
                    if (exportDone) {
                        EditorResult.Status.EXPORT_DONE
                    } else {
                        EditorResult.Status.DONE_WITHOUT_EXPORT
                    },
                )
                // The settings dump is taken at save time, after any render has completed.
                result.setSettingsList(stateHandler.createSettingsListDump())
                result.setSourceUri(sourceUri)
                result.setResultUri(resultUri)

                val finishEditor = canFinishWithResult(result.build())
                if (finishEditor) {
                    // notifyEditorClosed runs on the worker thread, before the main-thread block
                    // below.
                    stateHandler[EditorShowState::class].notifyEditorClosed()
                }

                ThreadUtils.runOnMainThread {
                    // notifyExportFinish runs in both save paths, including saves that did no
                    // render.
                    stateHandler[ProgressState::class].notifyExportFinish()
                    if (finishEditor) {
                        setExportResult(result)
                        finish()
                    }
                }
            }
        }.execute()
    }

    protected open fun startExportIfValid() {
        try {
            if (isTrimValid) {
                // SCREEN_ORIENTATION_LOCKED keeps the current orientation while the export task
                // runs.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                ThreadUtils.getWorker().addTask(exportCheckTask)
            }
        } catch (ignore: NoClassDefFoundError) {
        }
    }

    open fun warnIfVideoTooShort() {
        checkVideoDuration(true)
    }

    /**
     * Each call opens one queued tool: with toolIds [trim, aspect], the first call opens trim and
     * moves toolIndex to 1, the second opens aspect, and later calls do nothing because getOrNull
     * returns null.
     */
    protected open fun showNextTool() {
        val uiConfigMainMenu: UiConfigMainMenu = stateHandler[UiConfigMainMenu::class]

        // In single-tool mode nothing opens and toolIndex is not advanced.
        if (uiConfigMainMenu.isSingleToolModeActive) {
            return
        }

        toolIds.getOrNull(toolIndex)?.let {
            menuState.openTool(it)
            toolIndex++
        }
    }

    open fun setExportResult(result: EditorResult.Builder) {
        // A non-null resultIdentifier is used as the broadcast action, and resultReceiver is
        // passed as the receiver-permission argument of sendBroadcast.
        val broadcastAction = resultIdentifier
        if (broadcastAction != null) {
            val intent = result.intent
            intent.action = broadcastAction
            sendBroadcast(intent, resultReceiver)
        } else {
            when (result.status) {
                // Both success statuses map to RESULT_OK; any other status leaves the activity
                // result unset.
                EditorResult.Status.EXPORT_DONE, EditorResult.Status.DONE_WITHOUT_EXPORT ->
                    setResult(Activity.RESULT_OK, result.intent)
                EditorResult.Status.CANCELED -> setResult(Activity.RESULT_CANCELED, result.intent)
                else -> {
                }
            }
        }
    }

    /**
     * The first call, made in onCreate before super.onCreate, stores requestedOrientation as the
     * manifest orientation; later calls reuse that stored value.
     */
    protected open fun applyScreenOrientation() {
        val config: UIConfigScreenOrientation =
            stateHandler[UIConfigScreenOrientation::class]
        val mode = config.mode
        if (config.manifestValue == null) {
            config.manifestValue = requestedOrientation
            // Example: a manifest set to portrait with the mode set to landscape throws here; an
            // unspecified manifest orientation or MANIFEST mode never throws.
            if (config.manifestValue != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED &&
                mode != UIConfigScreenOrientation.Mode.MANIFEST &&
                mode.value != config.manifestValue
            ) {
                throw RuntimeException(
                    "You have specified an orientation in the manifest, that differs the value in the settings. Please remove the orientation from the manifest"
                )
            }
        }

        val newOrientation = when (mode) {
            UIConfigScreenOrientation.Mode.MANIFEST -> config.manifestValue ?: requestedOrientation
            else -> mode.value
        }
        // requestedOrientation is written only when it differs from the current value.
        if (newOrientation != requestedOrientation) {
            requestedOrientation = newOrientation
        }
    }

    /**
     * Returns true only when it showed the "video too short" alert, which needs this product type,
     * a finished load, a video shorter than the minimum and no usable composition tool.
     */
    open fun checkVideoDuration(finishOnExit: Boolean): Boolean {
        if (type == Product.VESDK) {
            val loadState: LoadState = stateHandler[LoadState::class]
            if (!loadState.isLoading) {
                val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
                val videoState: VideoState = stateHandler[VideoState::class]
                // Example: a 0.5 s video against a 1 s minimum is too short, but with composition
                // enabled no alert is shown and false is returned.
                if (videoState.durationInNano < trimSettings.minimalVideoLength) {
                    val hasCompositionTool = try {
                        val uiConfigComposition: UiConfigComposition = stateHandler[UiConfigComposition::class]
                        stateHandler.hasFeature(Feature.COMPOSITION) && uiConfigComposition.isCompositionEnabled
                    } catch (ignore: NoClassDefFoundError) {
                        false
                    }
                    // A missing composition class counts as having no composition tool, so the
                    // alert is shown.
                    if (!hasCompositionTool) {
                        AlertPopupView(this)
                            .setListener { result: Boolean ->
                                if (result && finishOnExit) {
                                    // With finishOnExit, confirming the alert closes the editor as canceled.
                                    finishEditing()
                                }
                            }
                            .show(
                                getString(R.string.video_too_short_title),
                                getString(
                                    R.string.video_too_short_message,
                                    formatDuration(trimSettings.minimalVideoLength, TimeUnit.NANOSECONDS)
                                ),
                                rootView
                            )
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Confirming the error alert closes the editor as canceled through finishEditing.
     */
    open fun showErrorAlert() {
        AlertPopupView(this)
            .setListener { result: Boolean ->
                if (result) {
                    finishEditing()
                }
            }
            .show(
                getString(R.string.something_went_wrong_title),
                getString(R.string.something_went_wrong_message),
                rootView
            )
    }

    override fun onBackPressed() {
        // An open confirm popup takes the back press first.
        if (ConfirmPopupView.handleBackPress(rootView)) {
            return
        }

        // Inside a tool, back cancels it, or accepts it if the tool cannot be canceled; on the
        // main tool, back acts like the close button.
        if (menuState.currentPanelData.id != menuState.mainToolId) {
            if (menuState.currentTool.isCancelable) {
                menuState.notifyCancelClicked()
            } else {
                menuState.notifyAcceptClicked()
            }
        } else {
            menuState.notifyCloseClicked()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Settings are restored and the orientation applied before super.onCreate, so the manifest
        // orientation is captured before anything changes it.
        getSettingsFromBundle(savedInstanceState)
        applyScreenOrientation()
        super.onCreate(savedInstanceState)

        initializeEditor()

        // This value is null unless the activity is being recreated after a configuration change,
        // so the editor-opened event fires only on a fresh start.
        if (lastCustomNonConfigurationInstance == null) {
            /* Update EditorShow state */
            stateHandler[EditorShowState::class].notifyEditorOpened()
        }
    }

    override fun onDestroy() {
        // Unregisters from the handler that initializeEditor registered with.
        stateHandler.unregister(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Failures to stop the smart-sticker provider, including a missing class, are ignored so
        // the pause always finishes.
        try {
            stateHandler[SmartStickerConfig::class].stopProvider()
        } catch (ignore: NoClassDefFoundError) {
        } catch (ignore: Exception) {
        }
        // The save operation is stopped and the shared cache cleared while the activity is not in
        // the foreground.
        RoxSaveOperation.stop()
        SharedCache.getInstance().clear()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forwards results so the callbacks passed to PermissionRequest.requestPermissions are invoked.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Restarts the save operation stopped in onPause, then the sticker provider, ignoring the
        // same errors as onPause.
        RoxSaveOperation.startAndGetState()
        try {
            stateHandler[SmartStickerConfig::class].startProvider()
        } catch (ignore: NoClassDefFoundError) {
        } catch (ignore: Exception) {
        }
    }
}
