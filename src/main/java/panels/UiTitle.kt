package panels

import appcontext.ContextHolder
import registry.TypedRegistry

/** The title shown in the title bar while the tool with this id is open. */
class UiTitle(override val id: String, private val titleRes: Int) : TypedRegistry.Entry {
    val text: CharSequence
        get() = ContextHolder.getContext().getText(titleRes)
}
