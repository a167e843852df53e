package camera

/** Flash mode of the camera. */
enum class FlashMode { OFF, ON, AUTO }
