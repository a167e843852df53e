package brush

import android.os.Parcel
import android.os.Parcelable
import paint.PaintChunk
import revert.Revertible
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock

/**
 * The strokes of the brush tool, each a [PaintChunk]. Listeners hear of added, removed and growing strokes.
 */
class Painting() : Parcelable, Revertible {

    interface Listener {
        fun onChunkAdded(painting: Painting, newChunk: PaintChunk)
        fun onPaintingChanged(painting: Painting)
        fun onPaintingUpdated(painting: Painting)
        fun onChunkRemoved(painting: Painting, removedChunk: PaintChunk)
    }

    /** The strokes, read under their lock; [lock] returns the list itself. */
    class ChunkList {
        private val lock = ReentrantLock()
        internal val chunks = ArrayList<PaintChunk>()

        fun lock(): ChunkList = also { lock.lock() }

        fun unlock() = lock.unlock()

        fun size() = chunks.size

        fun get(index: Int): PaintChunk = chunks[index]

        internal fun <R> locked(block: (ArrayList<PaintChunk>) -> R): R {
            lock.lock()
            try {
                return block(chunks)
            } finally {
                lock.unlock()
            }
        }
    }

    val paintChunks = ChunkList()

    private val listeners = CopyOnWriteArrayList<Listener>()

    private var strokeBegun = false
    private var currentChunk: PaintChunk? = null

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** The next [setupBrush] starts a new stroke. */
    fun beginStroke() {
        strokeBegun = true
    }

    /** Starts the begun stroke with [brush]; without a begun stroke the current one keeps its brush. */
    fun setupBrush(brush: BrushInfo) {
        if (!strokeBegun) return
        strokeBegun = false
        addChunk(PaintChunk(brush))
    }

    /** Adds the x, y pairs of [points] to the current stroke. */
    fun addPoint(points: FloatArray) {
        val chunk = currentChunk ?: return
        paintChunks.locked { chunk.addPoints(points) }
        listeners.forEach { it.onPaintingUpdated(this) }
    }

    /** True once the current stroke holds a point. */
    val isStrokeComplete: Boolean
        get() = (currentChunk?.pointCount ?: 0) > 0

    fun addChunk(chunk: PaintChunk) {
        paintChunks.locked { it.add(chunk) }
        currentChunk = chunk
        listeners.forEach { it.onChunkAdded(this, chunk) }
    }

    /** Removes the last stroke and returns it, null if there is none. */
    fun removeLastChunk(): PaintChunk? {
        val chunk = paintChunks.locked { it.removeLastOrNull() } ?: return null
        if (chunk === currentChunk) currentChunk = null
        listeners.forEach { it.onChunkRemoved(this, chunk) }
        return chunk
    }

    fun clear() {
        paintChunks.locked { it.clear() }
        currentChunk = null
        listeners.forEach { it.onPaintingChanged(this) }
    }

    /** Takes over the strokes of [state], a copy of a painting made for the history. */
    override fun revertTo(state: Any?) {
        val other = state as? Painting ?: return
        paintChunks.locked { it.clear(); it.addAll(other.paintChunks.chunks) }
        currentChunk = null
        listeners.forEach { it.onPaintingChanged(this) }
    }

    private constructor(parcel: Parcel) : this() {
        repeat(parcel.readInt()) {
            paintChunks.chunks.add(PaintChunk(BrushInfo(parcel.readFloat(), parcel.readFloat(), parcel.readInt()), parcel.createFloatArray()!!))
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = paintChunks.locked { chunks ->
        dest.writeInt(chunks.size)
        for (chunk in chunks) {
            dest.writeFloat(chunk.brush.size)
            dest.writeFloat(chunk.brush.hardness)
            dest.writeInt(chunk.brush.color)
            dest.writeFloatArray(chunk.points)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Painting> {
            override fun createFromParcel(source: Parcel) = Painting(source)

            override fun newArray(size: Int) = arrayOfNulls<Painting?>(size)
        }
    }
}
