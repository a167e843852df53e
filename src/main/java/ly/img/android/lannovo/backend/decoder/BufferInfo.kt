package ly.img.android.lannovo.backend.decoder

/** Where a decoded buffer's data lies and at which time it plays. */
interface BufferInfo {
    var offset: Int
    var size: Int
    var presentationTimeUs: Long
    var flags: Int
}
