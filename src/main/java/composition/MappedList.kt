package composition

/** A live view of [source] with each entry mapped by [map], followed by [extraCount] entries made by [extra]. */
class MappedList<S, T>(
    private val source: List<S>,
    private val extra: ((Int) -> T)?,
    private val extraCount: Int,
    private val map: (S) -> T
) : AbstractList<T>() {
    override val size: Int
        get() = source.size + if (extra != null) extraCount else 0

    override fun get(index: Int): T = if (index < source.size) map(source[index]) else extra!!(index - source.size)
}
