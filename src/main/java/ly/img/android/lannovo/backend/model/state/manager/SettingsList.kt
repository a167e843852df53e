package ly.img.android.lannovo.backend.model.state.manager

import ly.img.android.lannovo.backend.model.state.AssetConfig

import android.os.Parcel
import android.os.Parcelable
import feature.Feature
import product.Product

/**
 * The settings models of one editor session, made before the editor starts and parcelled into its
 * intent. The [product] decides which features the session offers.
 */
open class SettingsList : Parcelable {

    val product: Product
    private var mainThreadOnly = false
    private val settings = LinkedHashMap<Class<*>, Settings<*>>()

    constructor(product: Product) {
        this.product = product
    }

    protected constructor(parcel: Parcel) {
        product = Product.values()[parcel.readInt()]
        mainThreadOnly = parcel.readInt() != 0
        val loader = SettingsList::class.java.classLoader
        repeat(parcel.readInt()) {
            val model = parcel.readParcelable<Settings<*>>(loader)!!
            model.settingsList = this
            settings[model.javaClass] = model
        }
    }

    /** Whether the session's work must stay on the main thread. */
    fun setMainThreadOnly(mainThreadOnly: Boolean) {
        this.mainThreadOnly = mainThreadOnly
    }

    fun hasFeature(feature: Feature): Boolean = product.hasFeature(feature)

    /** The model of [type] in this list (a held model of a subclass of [type] serves too), made on first request. */
    @Synchronized
    fun <T : Settings<*>> getSettingsModel(type: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return (settings[type] ?: settings.values.firstOrNull { type.isInstance(it) }
            ?: newModel(type).also { it.settingsList = this; settings[type] = it }) as T
    }

    /** The assets (fonts, crop aspects, filters ...) of this list. */
    val assetConfig: AssetConfig
        get() = getSettingsModel(AssetConfig::class.java)

    /** The models held so far, in the order they were made. */
    @Synchronized
    fun getModels(): List<Settings<*>> = settings.values.toList()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val models = getModels().filter { it !is ImglySettings || it.isPersistent() }
        dest.writeInt(product.ordinal)
        dest.writeInt(if (mainThreadOnly) 1 else 0)
        dest.writeInt(models.size)
        for (model in models) dest.writeParcelable(model, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SettingsList> = object : Parcelable.Creator<SettingsList> {
            override fun createFromParcel(source: Parcel) = SettingsList(source)
            override fun newArray(size: Int) = arrayOfNulls<SettingsList>(size)
        }

        /** Makes a model through its no-argument constructor, or its Parcel constructor given null. */
        internal fun <T> newModel(type: Class<T>): T {
            val constructor = try {
                type.getDeclaredConstructor()
            } catch (e: NoSuchMethodException) {
                return type.getDeclaredConstructor(Parcel::class.java).apply { isAccessible = true }.newInstance(null)
            }
            constructor.isAccessible = true
            return constructor.newInstance()
        }
    }
}
