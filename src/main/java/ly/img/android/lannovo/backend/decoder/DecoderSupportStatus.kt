package ly.img.android.lannovo.backend.decoder

/** How far the device could open and decode a media source. */
enum class DecoderSupportStatus {
    UNKNOWN,
    CONTAINER_UNSUPPORTED,
    CODEC_SUPPORTED,
    CODEC_UNSUPPORTED,
    DECODING_SUPPORTED,
    DECODING_UNSUPPORTED,
    DECODING_CRASHED
}
