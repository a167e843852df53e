package core

/** Messages the editor toasts. */
object ToastMessages {
    const val NOT_A_VIDEO = R.string.video_not_supported
    const val NO_PICKER = R.string.no_video_picker_available
}
