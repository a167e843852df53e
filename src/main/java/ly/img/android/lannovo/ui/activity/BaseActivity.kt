package ly.img.android.lannovo.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import appcontext.ContextHolder
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import product.Product
import statehandler.StateHandlerHolder

/**
 * Base of the editor activities: reads the settings list the builder put under "SETTINGS_LIST" and
 * holds the [StateHandler] made from it; starts activities for a result with a callback.
 */
open class BaseActivity : AppCompatActivity(), StateHandlerHolder, ImgLyContext {
    private var handler: StateHandler? = null
    private val resultCallbacks = HashMap<Int, (Int, Intent?) -> Unit>()
    private var nextRequestCode = 0x5000

    override val stateHandler: StateHandler
        get() = handler ?: throw IllegalStateException("The editor was started without settings")

    val type: Product
        get() = stateHandler.product

    /** The broadcast action the result is sent with, instead of an activity result. */
    val resultIdentifier: String?
        get() = intent.getStringExtra("BROADCAST_NAME")

    /** The permission a receiver of the result broadcast must hold. */
    val resultReceiver: String?
        get() = intent.getStringExtra("BROADCAST_PERMISSION")

    /** Makes the state handler from the saved instance state or else from the launching intent. */
    fun getSettingsFromBundle(savedInstanceState: Bundle?): SettingsList {
        ContextHolder.setContext(this)
        handler?.let { return it.settingsList }
        val bundle = savedInstanceState?.getBundle("SETTINGS_LIST") ?: intent.getBundleExtra("SETTINGS_LIST")
        val settings = bundle?.getParcelable<SettingsList>("BUNDLE")
            ?: throw RuntimeException("Editor Started without Intent, please use CameraPreviewBuilder or PhotoEditorBuilder")
        handler = StateHandler(this, settings)
        return settings
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle("SETTINGS_LIST", Bundle().apply { putParcelable("BUNDLE", stateHandler.createSettingsListDump()) })
    }

    override val activity: BaseActivity
        get() = this

    override val resultHandler: BaseActivity
        get() = this

    fun startActivityForResult(intent: Intent, callback: (Int, Intent?) -> Unit) = startForResult(intent, callback)

    fun startForResult(intent: Intent, callback: (Int, Intent?) -> Unit) {
        val code = nextRequestCode++
        resultCallbacks[code] = callback
        startActivityForResult(intent, code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultCallbacks.remove(requestCode)?.invoke(resultCode, data)
    }
}
