// Stand-in for background removal: removing a background needs a segmentation model that no served
// package has, so the device check answers NO (unsupported) and nothing is removed.
package lm

/** Whether this device can remove an image's background. */
enum class BackgroundRemovalSupport {
    UNKNOWN, YES, NO;

    companion object {
        /** The answer of the device check: always unsupported here. */
        @JvmStatic
        fun check(): BackgroundRemovalSupport = NO
    }
}
