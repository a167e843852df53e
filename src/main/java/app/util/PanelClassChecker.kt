package app.util

import kotlin.reflect.KClass

/** Checks that a tool panel class can be loaded; a missing one throws NoClassDefFoundError. */
object PanelClassChecker {
    @JvmStatic
    fun check(panel: KClass<*>) {
        panel.java.name
    }

    @JvmStatic
    fun check(className: String) {
        try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            throw NoClassDefFoundError(className)
        }
    }
}
