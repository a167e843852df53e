package releasable

/** Something holding resources that its user gives back with [release]. */
interface AutoReleasable {
    fun release()
}
