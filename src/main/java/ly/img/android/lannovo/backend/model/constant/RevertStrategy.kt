package ly.img.android.lannovo.backend.model.constant

/**
 * How a settings property is dumped for undo and brought back from that dump.
 */
enum class RevertStrategy {
    /** The value itself is kept and set back. */
    PRIMITIVE,
    /** The value is transient and never reverted. */
    NONE,
    /** A copy of the value is kept and a copy of it set back. */
    CLONE_REVERT,
    /** The value is a [revert.Revertible] that reverts itself to a copy. */
    REVERTIBLE_INTERFACE,
    /** The value is a list of settings; each entry keeps its own dump. */
    SETTINGS_LIST_REVERT
}
