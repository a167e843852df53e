package exif

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * EXIF values to write into an exported JPEG: the source image's EXIF is carried over, with the tags set here
 * replacing its values.
 */
class ExifInfo {
    private val values = LinkedHashMap<ExifTags.Tag, Short>()

    operator fun set(tag: ExifTags.Tag, value: Short) {
        values[tag] = value
    }

    operator fun get(tag: ExifTags.Tag): Short? = values[tag]

    /**
     * Writes [jpeg] to [out] with an EXIF segment right after its start marker: the one of [source] (if it is a
     * JPEG with EXIF) with the tags set here, else one holding just these tags. For a [isCompleteImage] JPEG,
     * EXIF segments [jpeg] has itself are dropped; otherwise [jpeg] is only the start of an image and is copied as is.
     */
    fun writeExif(source: InputStream?, jpeg: InputStream, out: OutputStream, isCompleteImage: Boolean) {
        val tiff = source?.let { readExifSegment(DataInputStream(it)) }?.let { patch(it) } ?: minimalTiff()
        val input = DataInputStream(jpeg)
        if (input.readUnsignedShort() != SOI) throw IllegalArgumentException("not a JPEG")
        out.write(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE1.toByte()))
        val length = EXIF_HEADER.size + tiff.size + 2
        out.write(byteArrayOf((length shr 8).toByte(), length.toByte()))
        out.write(EXIF_HEADER)
        out.write(tiff)
        if (isCompleteImage) {
            while (true) {
                val marker = input.readUnsignedShort()
                if (marker == SOS || marker and 0xFF00 != 0xFF00) {
                    out.write(byteArrayOf((marker shr 8).toByte(), marker.toByte()))
                    break
                }
                val segment = ByteArray(input.readUnsignedShort() - 2).also { input.readFully(it) }
                if (marker == APP1 && isExif(segment)) continue
                out.write(byteArrayOf((marker shr 8).toByte(), marker.toByte(), ((segment.size + 2) shr 8).toByte(), (segment.size + 2).toByte()))
                out.write(segment)
            }
        }
        input.copyTo(out)
        out.flush()
    }

    /** The TIFF data of [input]'s EXIF segment, null if it is no JPEG or has none. */
    private fun readExifSegment(input: DataInputStream): ByteArray? {
        try {
            if (input.readUnsignedShort() != SOI) return null
            while (true) {
                val marker = input.readUnsignedShort()
                if (marker == SOS || marker == EOI || marker and 0xFF00 != 0xFF00) return null
                val segment = ByteArray(input.readUnsignedShort() - 2).also { input.readFully(it) }
                if (marker == APP1 && isExif(segment)) return segment.copyOfRange(EXIF_HEADER.size, segment.size)
            }
        } catch (e: java.io.EOFException) {
            return null
        }
    }

    /** Sets the values of the tags IFD0 of [tiff] holds; a tag it lacks keeps the reader's default. */
    private fun patch(tiff: ByteArray): ByteArray? {
        if (tiff.size < 8) return null
        val bigEndian = tiff[0] == 'M'.code.toByte()
        fun u16(at: Int) = if (bigEndian) (tiff[at].toInt() and 0xFF shl 8) or (tiff[at + 1].toInt() and 0xFF)
            else (tiff[at + 1].toInt() and 0xFF shl 8) or (tiff[at].toInt() and 0xFF)
        fun u32(at: Int) = if (bigEndian) (u16(at) shl 16) or u16(at + 2) else (u16(at + 2) shl 16) or u16(at)
        val ifd = u32(4)
        if (ifd < 8 || ifd + 2 > tiff.size) return null
        for (entry in 0 until u16(ifd)) {
            val at = ifd + 2 + entry * 12
            if (at + 12 > tiff.size) break
            val tag = ExifTags.Tag.values().firstOrNull { it.id == u16(at) } ?: continue
            val value = values[tag]?.toInt() ?: continue
            if (u16(at + 2) != TYPE_SHORT) continue
            tiff[at + 8] = (if (bigEndian) value shr 8 else value).toByte()
            tiff[at + 9] = (if (bigEndian) value else value shr 8).toByte()
        }
        return tiff
    }

    /** A big-endian TIFF whose IFD0 holds just the tags set here. */
    private fun minimalTiff(): ByteArray {
        val out = ByteArrayOutputStream()
        fun u16(v: Int) = out.write(byteArrayOf((v shr 8).toByte(), v.toByte()))
        fun u32(v: Int) { u16(v ushr 16); u16(v and 0xFFFF) }
        out.write(byteArrayOf('M'.code.toByte(), 'M'.code.toByte()))
        u16(42)
        u32(8)
        val tags = values.entries.sortedBy { it.key.id }
        u16(tags.size)
        for ((tag, value) in tags) {
            u16(tag.id); u16(TYPE_SHORT); u32(1); u16(value.toInt()); u16(0)
        }
        u32(0)
        return out.toByteArray()
    }

    private fun isExif(segment: ByteArray) =
        segment.size >= EXIF_HEADER.size && segment.copyOfRange(0, EXIF_HEADER.size).contentEquals(EXIF_HEADER)

    private companion object {
        const val SOI = 0xFFD8
        const val EOI = 0xFFD9
        const val SOS = 0xFFDA
        const val APP1 = 0xFFE1
        const val TYPE_SHORT = 3
        val EXIF_HEADER = byteArrayOf('E'.code.toByte(), 'x'.code.toByte(), 'i'.code.toByte(), 'f'.code.toByte(), 0, 0)
    }
}
