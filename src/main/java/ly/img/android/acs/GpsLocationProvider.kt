package ly.img.android.acs

/** A GPS location provider of the camera; [ly.img.android.lannovo.backend.model.state.CameraSettings] makes one from its class. */
open class GpsLocationProvider
