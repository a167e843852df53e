package ly.img.android.lannovo.backend.model.state.manager

import android.content.Context
import android.content.ContextWrapper
import app.callbacks.HistoryCalls
import app.callbacks.ShowStateCalls
import app.callbacks.TransformLoadCalls
import dispatch.CallDispatcher
import dispatch.CallProvider
import feature.Feature
import ly.img.android.lannovo.backend.model.state.EditorSaveState
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.HistoryState
import ly.img.android.lannovo.backend.model.state.TransformSettings
import ly.img.android.lannovo.utils.ThreadUtils
import product.Product
import statehandler.StateHandlerHolder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

/**
 * Holds the models of one editor session: makes each model on first lookup (settings come from
 * the [settingsList]), binds it and checks its locks, and routes events to the [CallProvider]
 * tables of the registered objects.
 */
class StateHandler(context: Context?, val settingsList: SettingsList) : CallDispatcher {

    /** A handler for a view outside an editor (layout preview): a photo settings list of its own. */
    constructor(context: Context) : this(context, SettingsList(Product.LANNOVO))

    private val models = LinkedHashMap<Class<*>, StateModel>()
    private val seenEvents: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val registered = CopyOnWriteArrayList<Pair<Any, CallProvider>>()

    val product: Product
        get() = settingsList.product

    fun hasFeature(feature: Feature): Boolean = settingsList.hasFeature(feature)

    /** The model of [type], made, bound, attached and registered on first lookup. */
    fun <T : StateModel> getStateModel(type: Class<T>): T {
        val model: T
        synchronized(models) {
            @Suppress("UNCHECKED_CAST")
            models[type]?.let { return it as T }
            // A model made under another key (a subclass served for its base type) is the same model.
            @Suppress("UNCHECKED_CAST")
            models.values.firstOrNull { type.isInstance(it) }?.let { models[type] = it; return it as T }
            @Suppress("UNCHECKED_CAST")
            model = if (Settings::class.java.isAssignableFrom(type)) {
                settingsList.getSettingsModel(type as Class<Settings<*>>) as T
            } else {
                SettingsList.newModel(type)
            }
            models[type] = model
            model.bind(this)
            model.onAttached(this)
            if (model is Settings<*>) model.updateLocks()
            if (model is ImglySettings) model.populateToolList()
            if (model is Settings<*> && hasCall(SOURCE_LOADED)) model.onLoaded()
            if (model is ImglySettings) model.filterOptionList()
        }
        register(model)
        return model
    }

    fun <T : StateModel> getStateModel(type: KClass<T>): T = getStateModel(type.java)

    operator fun <T : StateModel> get(type: KClass<T>): T = getStateModel(type.java)

    operator fun <T : StateModel> get(type: Class<T>): T = getStateModel(type)

    /** New layer settings of [type] made from [config] (the type's one-argument constructor that takes it). */
    fun <T : Settings<*>> createLayerSettings(type: Class<T>, config: Any): T =
        type.constructors.first { it.parameterTypes.size == 1 && it.parameterTypes[0].isInstance(config) }
            .newInstance(config).let { type.cast(it) }

    /** Records [event] as seen and runs the matching calls of every registered object, each on its thread. */
    fun dispatchEvent(event: String) {
        seenEvents.add(event)
        if (event == SOURCE_LOADED) servedSettings().forEach { it.onLoaded() }
        for ((target, provider) in registered) {
            provider.synchronyCalls[event]?.call(this, target, false)
            provider.mainThreadCalls[event]?.let { call ->
                ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
                    override fun run() = call.call(this@StateHandler, target, false)
                })
            }
            provider.workerThreadCalls[event]?.let { call ->
                ThreadUtils.getWorker().addTask(object : ThreadUtils.WorkerThreadRunnable(event) {
                    override fun run() = call.call(this@StateHandler, target, false)
                })
            }
        }
    }

    /** Registers [target] if a call table exists for its class, and replays the events seen before. */
    fun register(target: Any) {
        val provider = providerOf(target.javaClass) ?: return
        if (registered.any { it.first === target }) return
        registered.add(target to provider)
        provider.initCall.call(this, target, true)
    }

    fun unregister(target: Any) {
        registered.removeAll { it.first === target }
    }

    override fun hasCall(event: String): Boolean = event in seenEvents

    @Suppress("UNCHECKED_CAST")
    override fun <T> getState(type: Class<T>): T = getStateModel(type as Class<StateModel>) as T

    override fun <S> runCall(id: Int, state: S, callback: CallDispatcher.Callback) {
        callback.call(this, state as Any)
    }

    /** A save point of every settings model served so far. */
    fun createSavedState(): Settings.SaveState {
        val saveState = Settings.SaveState()
        for (model in servedSettings()) if (model.hasState) model.saveState(saveState)
        return saveState
    }

    /** Brings the served settings back to [saveState]; each reverted model sends "<Class>.STATE_REVERTED". */
    fun revertState(saveState: Settings.SaveState) {
        for (model in servedSettings()) {
            if (model.revertState(saveState)) dispatchEvent(model.javaClass.simpleName + ".STATE_REVERTED")
        }
    }

    /** True if a change the export would render was made (EditorSaveState.needsRender), UI configuration aside; the single-tool flag does not change the answer. */
    fun hasChanges(singleToolMode: Boolean): Boolean = this[EditorSaveState::class].needsRender(false)

    /** A copy of the settings list with the current values, made through a Parcel. */
    fun createSettingsListDump(): SettingsList {
        val parcel = android.os.Parcel.obtain()
        try {
            settingsList.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return SettingsList.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    /** Sets every served settings model back to its default values. */
    fun resetState() {
        for (model in servedSettings()) {
            val fresh = SettingsList.newModel(model.javaClass)
            val freshState = Settings.SaveState().also { fresh.saveState(it) }
            val saveState = Settings.SaveState().also { it[model] = freshState[fresh] }
            if (model.revertState(saveState)) dispatchEvent(model.javaClass.simpleName + ".STATE_REVERTED")
        }
    }

    private fun servedSettings(): List<Settings<*>> = synchronized(models) { models.values.filterIsInstance<Settings<*>>() }

    open class StateHandlerNotFoundException(message: String) : Exception(message)

    class ImgLyActivityMissingException(message: String) : StateHandlerNotFoundException(message)

    companion object {
        private const val SOURCE_LOADED = "LoadState.SOURCE_INFO"

        /** The call table of each state class; subclasses use the table of their nearest listed superclass. */
        private val PROVIDERS: Map<Class<*>, CallProvider> = mapOf(
            HistoryState::class.java to HistoryCalls(),
            EditorShowState::class.java to ShowStateCalls(),
            TransformSettings::class.java to TransformLoadCalls(),
            ly.img.android.lannovo.ui.widgets.ImgLyTitleBar::class.java to ly.img.android.lannovo.ui.widgets.ImgLyTitleBarCalls(),
            ly.img.android.lannovo.ui.activity.EditorActivity::class.java to ly.img.android.lannovo.ui.activity.EditorActivityCalls(),
        )

        private fun providerOf(type: Class<*>): CallProvider? {
            var current: Class<*>? = type
            while (current != null) {
                PROVIDERS[current]?.let { return it }
                current = current.superclass
            }
            return null
        }

        /** The handler of the editor that [context] belongs to. */
        @JvmStatic
        @Throws(StateHandlerNotFoundException::class)
        fun fromContext(context: Context): StateHandler {
            var current: Context? = context
            while (current != null) {
                if (current is StateHandlerHolder) return current.stateHandler
                current = (current as? ContextWrapper)?.baseContext
            }
            throw ImgLyActivityMissingException("No StateHandler holder (editor activity) found for $context")
        }
    }
}
