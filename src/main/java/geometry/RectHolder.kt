package geometry

import android.graphics.Rect
import android.graphics.RectF

/**
 * A pooled rect that holds on to the pooled rects retained with it: [recycle] gives them back together.
 */
class RectHolder : RectF() {
    private val bounds = RectF()
    private val retained = ArrayList<RectF>()

    fun bounds(): RectF = bounds

    /** Sets this to [rect]. */
    fun hold(rect: Rect) {
        set(rect)
    }

    /** Gives [rect] (a PathBounds or RectHolder) back when this is recycled. */
    fun retain(rect: RectF) {
        retained.add(rect)
    }

    fun recycle() {
        for (rect in retained) when (rect) {
            is PathBounds -> rect.recycle()
            is RectHolder -> rect.recycle()
        }
        retained.clear()
        setEmpty()
        bounds.setEmpty()
        synchronized(pool) { pool.free.add(this) }
    }

    class Pool {
        internal val free = ArrayList<RectHolder>()

        fun obtain(): RectHolder = synchronized(this) { free.removeLastOrNull() } ?: RectHolder()
    }

    companion object {
        @JvmField
        val pool = Pool()
    }
}
