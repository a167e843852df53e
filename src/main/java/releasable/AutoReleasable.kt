package releasable

/** Something holding resources that its user gives back with [release]. */
interface AutoReleasable : java.io.Closeable {
    fun release()

    /** Closing gives the resources back. */
    override fun close() = release()
}
