package ly.img.android.lannovo.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import feature.Feature
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import parcel.DefaultParcelable
import parcel.ParcelHelper
import revert.Revertible
import kotlin.reflect.KProperty

/**
 * Base class for [Settings] whose values are held in [LockableProperty] instances.
 * The properties support a dirty check, dump/restore, license locks and parcelling.
 *
 * @see Settings
 */
abstract class ImglySettings : Settings<Enum<*>> {

    /**
     * A value property of an [ImglySettings] instance.
     */
    sealed interface SettingsProperty<T> {

        fun restore(dump: Any?): Boolean
        fun dump(): Any?

        @Suppress("EXPOSED_PARAMETER_TYPE")
        fun fillFromParcel(parcelCache: ParcelCache)
        fun updateLock()

        fun setValueChecked(thisRef: Settings<*>, property: KProperty<*>, value: T)
        fun getValueChecked(thisRef: Settings<*>, property: KProperty<*>): T
        fun getValueClass(): Class<*>?
        fun getValue(): T

        fun isPersistent(): Boolean
        fun isDirty(): Boolean
    }

    /**
     * Parcelable holder for the value of a [SettingsProperty] together with its class.
     * The value is only kept if the class of the property is known.
     */
    protected class ParcelCache : DefaultParcelable {
        private val valueClass: Class<*>?
        val value: Any?

        constructor(property: SettingsProperty<*>) {
            valueClass = property.getValueClass()
            // Without a known class the value is not kept, and a receiver with no class of its own
            // ignores the cache in fillFromParcel.
            value = if (valueClass != null) {
                property.getValue()
            } else null
        }

        constructor(parcel: Parcel) {
            // Anything other than a Class, including a null written for an unknown class, gives a
            // null class and the value is read without a type.
            val serializable = parcel.readSerializable()
            valueClass = if (serializable is Class<*>) serializable else null

            value = ParcelHelper.readValue(parcel, valueClass)
        }

        internal companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ParcelCache> = object : Parcelable.Creator<ParcelCache> {
                override fun createFromParcel(source: Parcel): ParcelCache {
                    return ParcelCache(source)
                }

                override fun newArray(size: Int): Array<ParcelCache?> {
                    return arrayOfNulls(size)
                }

            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeSerializable(valueClass)
            ParcelHelper.writeValue(dest, value, valueClass)
        }

    }

    private enum class LicenseState {
        UNLOCKED, LOCKED,
        UNINITIALIZED
    }

    /**
     * Holds information for a settings property and manages their restore and dump.
     * Every instance of this [LockableProperty] registers itself in the given [ImglySettings]
     * and takes a pending parcel value for its index, if there is one.
     *
     * If the editor is not editable for the [lockCondition],
     * all changes made by the user will be ignored.
     *
     * @param valueClass       the original class type of [value] or `null` if [value] is `null` or has a class
     * that can't be found at runtime
     * @param revertStrategy   how to [restore] information from the dump
     * @param persistent       whether changes of this property count as dirty
     * @param callOnChange     list of events dispatched on change
     * @param lockCondition    at which point this property should be locked/unlocked
     * @param beforeGet        should be called before every [dump] call
     * @param afterGet         should be called after every [dump] call, even on exception
     * @param beforeSet        should be called before every [restore] call
     * @param afterSet         should be called after every [restore] call, even on exception
     */
    inner class LockableProperty<T>(
        value: T,
        private val valueClass: Class<*>?,
        private val revertStrategy: RevertStrategy,
        private val persistent: Boolean,
        private val callOnChange: Array<String>,
        private val lockCondition: Feature?,
        private val beforeGet: (() -> Unit)?,
        private val afterGet: (() -> Unit)?,
        private val beforeSet: (() -> Unit)?,
        private val afterSet: (() -> Unit)?,
    ) : SettingsProperty<T> {
        private var value: T = value
        private var originalValue: T = value
        private var state: LicenseState = LicenseState.UNINITIALIZED

        init {
            // The index is taken before this property is added, so it equals the declaration order
            // and matches the position its cache was written at in writeToParcel.
            val index = properties.size

            // If we have still some parcel caches for this index
            if (parcelCaches.getOrNull(index) != null) {
                // Properties declared in subclasses register only after the base constructor has
                // read the parcel, so they pick up their cached value here rather than in the
                // constructor loop.
                val parcelCache = parcelCaches[index]

                // We took the value into consideration
                fillFromParcel(parcelCache!!)
                // Now we can drop the caches
                parcelCaches[properties.size] = null
            }

            // add this property to the list
            properties.add(this)
            // Once any property needs reverting the whole settings object stays revertible; a
            // later NONE property never clears it.
            revertible = revertible || revertStrategy != RevertStrategy.NONE
        }

        override fun restore(dump: Any?): Boolean {
            beforeSet?.invoke()
            try {
                val newValue = Settings.RevertHelper.revertValue(dump, revertStrategy)

                when (revertStrategy) {
                    RevertStrategy.SETTINGS_LIST_REVERT -> {
                        @Suppress("UNCHECKED_CAST")
                        val collection = this.getValue() as MutableList<Settings<*>>
                        // The list is cleared and refilled in place, so holders of this list see
                        // the restored entries; dump entries that are not LayerListItem are
                        // dropped.
                        collection.clear()
                        for (entry in dump as List<*>) {
                            if (entry is Settings.RevertHelper.LayerListItem) {
                                entry.restore()
                                val restoredEntry = entry.layerSettings
                                collection.add(restoredEntry)
                            }
                        }
                    }
                    RevertStrategy.REVERTIBLE_INTERFACE -> {
                        (this.getValue() as? Revertible)?.revertTo(newValue)
                    }
                    RevertStrategy.NONE -> {
                        // Ignore it, the value is transient
                    }
                    else -> {
                        @Suppress("UNCHECKED_CAST")
                        setValue(newValue as T)
                    }
                }
            } finally {
                // Runs even if reverting throws, so any setup done in beforeSet is always paired
                // with afterSet.
                afterSet?.invoke()
            }
            // Always true, so restoreFromDump reports a change whenever at least one property
            // exists.
            return true
        }

        override fun dump(): Any? {
            beforeGet?.invoke()
            return try {
                Settings.RevertHelper.dumpValue(this.getValue(), revertStrategy)
            } finally {
                afterGet?.invoke()
            }
        }

        @Suppress("EXPOSED_PARAMETER_TYPE", "UNCHECKED_CAST")
        override fun fillFromParcel(parcelCache: ParcelCache) {
            val valueClass = this.getValueClass()

            if (valueClass != null) {
                // Collections are rebuilt as a new instance of the declared class; a cached value
                // that is not a Collection gives an empty one rather than failing.
                if (Collection::class.java.isAssignableFrom(valueClass)) {
                    val collection: MutableCollection<Any?> =
                        ParcelHelper.instantiableClass(valueClass).newInstance() as MutableCollection<Any?>
                    val cacheValue = parcelCache.value as? Collection<*>
                    cacheValue?.let { collection.addAll(it) }

                    setValue(collection as T)
                } else {
                    setValue(parcelCache.value as T)
                }
            }
        }

        override fun updateLock() {
            // A null lockCondition is passed through too; by default the result comes only from
            // isEditable.
            if (this@ImglySettings.isEditableFor(lockCondition)) {
                state = LicenseState.UNLOCKED
            } else {
                // dispose this throwaway value
                @Suppress("UNCHECKED_CAST")
                setValue(null as T)
                state = LicenseState.LOCKED
            }
        }

        override fun setValueChecked(thisRef: Settings<*>, property: KProperty<*>, value: T) {
            when (state) {
                LicenseState.UNLOCKED -> {
                    setValue(value)

                    for (onChange in this.callOnChange) {
                        this@ImglySettings.dispatchEvent(onChange)
                    }
                }
                // Before the first updateLock, values are stored but no change events are
                // dispatched.
                LicenseState.UNINITIALIZED -> setValue(value)
                LicenseState.LOCKED -> {
                    // Eat all changes that happen and notify the developer about it ...
                    Log.i(
                        "EditorSettings", "INFO: Your current licence, doesn't allow editing " +
                                thisRef.javaClass.simpleName + ". Your changes are ignored"
                    )
                }
            }
        }

        override fun getValueChecked(thisRef: Settings<*>, property: KProperty<*>): T {
            return if (state == LicenseState.UNLOCKED || state == LicenseState.UNINITIALIZED) {
                // normal return the value from the value property.
                getValue()
            } else {
                // If this property is currently locked, we override every value with the default value by default.
                // The value in [value] will be null
                originalValue
            }
        }

        override fun getValueClass(): Class<*>? = valueClass
        override fun getValue(): T = value
        override fun isPersistent(): Boolean = persistent

        fun setValue(value: T) {
            this.value = value
        }

        operator fun getValue(thisRef: Settings<*>, property: KProperty<*>): T = getValueChecked(thisRef, property)

        operator fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: T) = setValueChecked(thisRef, property, value)


        override fun isDirty(): Boolean {
            return when (state) {
                // Uses equals, so a value set back to something equal to the initial one counts as
                // clean again.
                LicenseState.UNLOCKED -> isPersistent() && originalValue != getValue()
                LicenseState.UNINITIALIZED, LicenseState.LOCKED -> false
            }
        }

    }

    /**
     * The list of properties for this Settings instance.
     * This list stores every [SettingsProperty] interface.
     */
    private val properties = arrayListOf<SettingsProperty<*>>()

    /**
     * Holds the persistent flag of every property of this [ImglySettings] object.
     * This will be lazily created during the first call.
     * We use the lazy construct here, because we can't ensure the order of the construction of
     * [properties] and the class itself.
     * So e.g.: we can't ask [properties] length inside the class constructor
     */
    protected val dirtyFlags: Array<Boolean> by lazy {
        // The size is fixed at first access; properties registered after that have no flag.
        Array(properties.size) {
            val property = properties[it]
            property.isPersistent()
        }
    }

    /** Holds the parcel data read in the constructor until the properties take it */
    private val parcelCaches = arrayListOf<ParcelCache?>()

    /** True if any property has a revert strategy other than [RevertStrategy.NONE] */
    var revertible = false
        private set

    constructor() : super()

    protected constructor(parcel: Parcel?) : super(parcel) {
        if (parcel != null) {
            // The class loader of ParcelCache is passed so the parcel can find its CREATOR.
            val loader = ParcelCache::class.java.classLoader
            val size = parcel.readInt()

            if (size > 0) {
                var index = 0
                // The loop body runs at least once, so the size check above stops a zero count
                // from reading a parcelable that was never written.
                do {
                    index++
                    parcelCaches.add(
                        parcel.readParcelable(
                            loader
                        )
                    )
                } while (index < size)
            }


            /*
            We handover the parcel information to all properties.
            We don't check if the order of declaration is equal to the order of parcelling.
            So we don't guarantee that every property gets his original value.
            */
            for ((index, property) in properties.withIndex()) {
                // fill the property from its parcel cache
                property.fillFromParcel(parcelCaches[index]!!)
                // cleanup
                parcelCaches[index] = null
            }
        }
    }

    /**
     * Runs the base check first, then each property decides whether it is locked for its own
     * Feature.
     */
    override fun updateLocks() {
        super.updateLocks()

        // All properties check their license state
        for (settingsProperty in properties) {
            settingsProperty.updateLock()
        }
    }

    /** False for a model kept elsewhere (e.g. in the preferences): the settings list's parcel leaves it out. */
    open fun isPersistent(): Boolean = true

    override fun hasChanges(): Boolean {
        // Check every entry on dirty
        return properties.any { it.isDirty() } || isModified()
    }

    /**
     * Dumps the values of all properties.
     *
     * @see restoreFromDump
     */
    protected fun dumpValues(): Array<Any?> {
        // Entries follow registration order; restoreFromDump reads them back by the same index.
        return Array(properties.size) {
            val property = properties[it]
            property.dump()
        }
    }

    /**
     * Restores the previous state of this [ImglySettings] from [dumpValues]
     *
     * @return true if any property was restored
     */
    protected fun restoreFromDump(dump: Array<Any?>): Boolean {
        // The dump must have at least one entry per property, otherwise indexing it throws.
        var dirty = false
        for ((index, property) in properties.withIndex()) {
            // Restore runs first so the `||` cannot skip it once `dirty` is true; every property
            // is restored even after an earlier one reported a change.
            dirty = property.restore(dump[index]) || dirty
        }

        return dirty
    }

    /**
     * If this method returns false, every change to the field of a class will be ignored.
     * This state is checked in [updateLocks].
     */
    protected open fun isEditable(): Boolean {
        return true
    }

    /**
     * Uses [isEditable] by default.
     * Can be overridden for a check that depends on the given [Feature].
     */
    protected open fun isEditableFor(feature: Feature?): Boolean {
        return isEditable()
    }

    /** Fills default item lists that depend on the product; run by the state handler on attach. */
    open fun populateToolList() {}

    /** Drops the options the product does not offer; run once the model is attached. */
    open fun filterOptionList() {}

    open val isRestorable: Boolean
        get() = true

    /** Whether [saveState] keeps the values: if any property is revertible. */
    protected open fun isRevertible() = revertible

    /** Puts [dumpValues] into [saveState] if any property is revertible. */
    override fun saveState(saveState: SaveState) {
        super.saveState(saveState)
        if (isRevertible()) saveState[this] = dumpValues()
    }

    /** Restores the values dumped by [saveState]. */
    override fun revertState(saveState: SaveState): Boolean {
        @Suppress("UNCHECKED_CAST")
        val dump = saveState[this] as? Array<Any?> ?: return false
        return restoreFromDump(dump)
    }

    /**
     * A delegate that provides a [LockableProperty] of the settings object it is declared in; made by
     * `ImglySettings.LockableProperty(...)` (see the companion).
     */
    open class PropertySpec<T>(
        private val value: T,
        private val valueClass: Class<*>?,
        private val revertStrategy: RevertStrategy,
        private val persistent: Boolean,
        private val callOnChange: Array<String>,
        private val lockCondition: Feature?,
        private val beforeGet: (() -> Unit)?,
        private val afterGet: (() -> Unit)?,
        private val beforeSet: (() -> Unit)?,
        private val afterSet: (() -> Unit)?,
    ) {
        operator fun provideDelegate(thisRef: ImglySettings, property: KProperty<*>): LockableProperty<T> =
            thisRef.LockableProperty(value, valueClass, revertStrategy, persistent, callOnChange, lockCondition, beforeGet, afterGet, beforeSet, afterSet)
    }

    companion object {
        /** Lets `ImglySettings.LockableProperty(...)` be written in subclasses, where the inner class can't be called. */
        @JvmStatic
        fun <T> LockableProperty(value: T, valueClass: Class<*>?, revertStrategy: RevertStrategy, persistent: Boolean, callOnChange: Array<String>, lockCondition: Feature?, beforeGet: (() -> Unit)?, afterGet: (() -> Unit)?, beforeSet: (() -> Unit)?, afterSet: (() -> Unit)?) =
            PropertySpec(value, valueClass, revertStrategy, persistent, callOnChange, lockCondition, beforeGet, afterGet, beforeSet, afterSet)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone() = super.clone()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // write all properties to the parcel
        super.writeToParcel(dest, flags)
        // The count comes first so the parcel constructor knows how many caches to read, one per
        // property in registration order.
        dest.writeInt(properties.size)
        for (property in properties) {
            dest.writeParcelable(ParcelCache(property), 0)
        }
    }
}
