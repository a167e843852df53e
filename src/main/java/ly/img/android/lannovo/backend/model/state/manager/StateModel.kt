package ly.img.android.lannovo.backend.model.state.manager

import feature.Feature
import product.Product
import kotlin.reflect.KClass

/**
 * Common base of settings and states: knows the [StateHandler] it is bound to and the
 * [SettingsList] it belongs to, and reaches the other models and the product's features through them.
 */
abstract class StateModel {

    /** The handler this model is bound to, null until a handler serves it. */
    var stateHandler: StateHandler? = null
        private set

    /** The settings list of this model, null for a model that belongs to no list yet. */
    var settingsList: SettingsList? = null
        internal set

    internal fun bind(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
        this.settingsList = stateHandler.settingsList
    }

    /** Called once when a [StateHandler] has bound this model. */
    open fun onAttached(stateHandler: StateHandler) {}

    /** The product of the settings list; a model outside any list counts as the photo editor's. */
    val product: Product
        get() = settingsList?.product ?: Product.LANNOVO

    /** Answers from the product of the settings list; a model outside any list has every feature. */
    fun hasFeature(feature: Feature): Boolean = settingsList?.hasFeature(feature) ?: true

    fun <T : StateModel> getStateModel(type: Class<T>): T =
        (stateHandler ?: throw IllegalStateException("${javaClass.simpleName} is not bound to a StateHandler")).getStateModel(type)

    fun <T : StateModel> getStateModel(type: KClass<T>): T = getStateModel(type.java)

    /** Sends [event] to the handler, which passes it to every registered table and listener. */
    open fun dispatchEvent(event: String) {
        stateHandler?.dispatchEvent(event)
    }
}
