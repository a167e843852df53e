package broadcast

/** Intent extras that name the broadcast an editor sends its result with. */
object Broadcast {
    object Keys {
        const val NAME = "BROADCAST_NAME"
        const val PERMISSION = "BROADCAST_PERMISSION"
        const val DATA = "BROADCAST_DATA"
    }
}
