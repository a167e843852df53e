package ly.img.android.lannovo.backend.model.state.manager

/**
 * A runtime state of the editor session; it is not parcelled and lives only in its [StateHandler].
 */
abstract class ImglyState : StateModel() {

    /** True if the settings model named [className] has changes; false for a class that does not exist. */
    fun hasChanges(className: String): Boolean {
        val type = try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            return false
        }
        @Suppress("UNCHECKED_CAST")
        return Settings::class.java.isAssignableFrom(type) && hasModelChanges(type as Class<out Settings<*>>)
    }

    /** True if the settings model of [type] has changes. */
    fun hasModelChanges(type: Class<out Settings<*>>): Boolean = getStateModel(type).hasChanges()
}
