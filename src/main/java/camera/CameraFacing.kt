package camera

/** The camera in use: the back or the front one. */
enum class CameraFacing { BACK, FRONT }
