package registry

/** Entries of one type looked up by their id; a later entry with the same id replaces the earlier. */
class TypedRegistry<T : TypedRegistry.Entry>(@Suppress("unused") private val type: Class<T>) {
    interface Entry {
        val id: String
    }

    private val entries = HashMap<String, T>()

    fun register(entry: T): TypedRegistry<T> {
        entries[entry.id] = entry
        return this
    }

    operator fun get(id: String): T? = entries[id]
}
