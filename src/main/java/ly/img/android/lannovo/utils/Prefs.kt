package ly.img.android.lannovo.utils

import android.content.Context
import android.content.SharedPreferences
import appcontext.ContextHolder

/** Keys of values kept in the app's shared preferences. */
object PrefKeys {
    /** A preference stored under [name]; [default] is its value until one is set. */
    class PrefKey(val name: String, val default: Any)

    interface PrefKeyProvider {
        val prefKey: PrefKey
    }

    internal val preferences: SharedPreferences
        get() = ContextHolder.getContext().getSharedPreferences("editor_preferences", Context.MODE_PRIVATE)
}

/** A Boolean kept in the shared preferences under the key of [provider]. */
class BooleanPref(provider: PrefKeys.PrefKeyProvider) {
    private val key = provider.prefKey

    fun get(): Boolean = PrefKeys.preferences.getBoolean(key.name, key.default as Boolean)

    fun set(value: Boolean) = PrefKeys.preferences.edit().putBoolean(key.name, value).apply()
}

/** An enum constant kept by its name in the shared preferences under the key of [provider]; the key's default gives the enum class. */
class EnumPref<E : Enum<E>>(provider: PrefKeys.PrefKeyProvider) {
    private val key = provider.prefKey

    @Suppress("UNCHECKED_CAST")
    fun get(): E {
        val default = key.default as E
        val name = PrefKeys.preferences.getString(key.name, null) ?: return default
        return java.lang.Enum.valueOf(default.declaringJavaClass, name)
    }

    fun set(value: E) = PrefKeys.preferences.edit().putString(key.name, value.name).apply()
}
