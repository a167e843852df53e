package export

import output.ImageFormat

/** The container a video is exported in, and the output format it gives. */
enum class ExportFormat(val outputFormat: ImageFormat) {
    MP4(ImageFormat.VIDEO_MP4),
    VP8(ImageFormat.VIDEO_WEBM)
}
