package ly.img.android.lannovo.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import state.StateListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A parcelable settings model; it can be dumped into a [SaveState] and reverted from it.
 */
abstract class Settings<E> : StateModel, Parcelable, Cloneable {

    private val callbacks = CopyOnWriteArrayList<StateListener>()

    constructor() : super()

    @Suppress("UNUSED_PARAMETER")
    constructor(parcel: Parcel?) : super()

    /** Checks the feature locks of this model; called by the [StateHandler] that attaches it. */
    open fun updateLocks() {}

    /** True if a value differs from its default. */
    open fun hasChanges(): Boolean = false

    /** True if the model holds a change its values' defaults don't show (e.g. a list changed in place). */
    open fun isModified(): Boolean = false

    /** Called once the editor's source is loaded ("LoadState.SOURCE_INFO"). */
    open fun onLoaded() {}

    /** True if loading of this model waits for the editor. */
    open val isLoadDeferred: Boolean
        get() = false

    /** False for models whose values never take part in undo. */
    open val hasState: Boolean
        get() = true

    /** Puts the current values of this model into [saveState]. */
    open fun saveState(saveState: SaveState) {}

    /** Brings back the values saved in [saveState]; true if any value was restored. */
    open fun revertState(saveState: SaveState): Boolean = false

    fun addCallback(listener: StateListener) {
        callbacks.addIfAbsent(listener)
    }

    fun removeCallback(listener: StateListener) {
        callbacks.remove(listener)
    }

    override fun dispatchEvent(event: String) {
        for (callback in callbacks) callback.onStateChangeEvent(event)
        super.dispatchEvent(event)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    /** The dumps of one save point, one entry per settings model. */
    class SaveState {
        private val dumps = HashMap<Settings<*>, Any?>()

        operator fun set(settings: Settings<*>, dump: Any?) {
            dumps[settings] = dump
        }

        operator fun get(settings: Settings<*>): Any? = dumps[settings]

        fun contains(settings: Settings<*>) = dumps.containsKey(settings)
    }

    /** Dumps and reverts single values by their [RevertStrategy]; copies keep a later change from reaching the dump. */
    object RevertHelper {

        /** A settings entry of a settings list together with its own save point. */
        class LayerListItem(val layerSettings: Settings<*>) {
            private val saveState = SaveState().also { layerSettings.saveState(it) }

            fun restore() {
                layerSettings.revertState(saveState)
            }
        }

        fun dumpValue(value: Any?, strategy: RevertStrategy): Any? = when (strategy) {
            RevertStrategy.NONE -> null
            RevertStrategy.PRIMITIVE -> value
            RevertStrategy.CLONE_REVERT, RevertStrategy.REVERTIBLE_INTERFACE -> copy(value)
            RevertStrategy.SETTINGS_LIST_REVERT -> (value as List<*>).map { LayerListItem(it as Settings<*>) }
        }

        fun revertValue(dump: Any?, strategy: RevertStrategy): Any? = when (strategy) {
            RevertStrategy.CLONE_REVERT, RevertStrategy.REVERTIBLE_INTERFACE -> copy(dump)
            else -> dump
        }

        /** A copy through a Parcel or clone(); values that are neither stay as they are. */
        private fun copy(value: Any?): Any? = when (value) {
            is Parcelable -> {
                val parcel = Parcel.obtain()
                try {
                    parcel.writeParcelable(value, 0)
                    parcel.setDataPosition(0)
                    parcel.readParcelable(value.javaClass.classLoader)
                } finally {
                    parcel.recycle()
                }
            }
            is Cloneable -> try {
                value.javaClass.getMethod("clone").invoke(value)
            } catch (e: ReflectiveOperationException) {
                value
            }
            else -> value
        }
    }
}
