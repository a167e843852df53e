package geometry

/**
 * Hands out groups that collect pooled objects made for one job; recycling the group recycles them all.
 */
class PathPool private constructor() {

    class Group internal constructor() {
        private val members = ArrayList<() -> Unit>()

        /** Recycles [recycle] together with this group. */
        fun attach(recycle: () -> Unit) {
            members.add(recycle)
        }

        fun obtainBounds(): PathBounds = PathBounds.obtain().also { bounds -> attach { bounds.recycle() } }

        fun recycle() {
            members.forEach { it() }
            members.clear()
        }
    }

    fun obtain(): Group = Group()

    companion object {
        @JvmStatic
        val instance = PathPool()
    }
}
