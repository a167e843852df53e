package tiles

import geometry.PathPool
import rendering.RenderRequest

/**
 * An export request for one tile of the image; it is recycled with the [PathPool.Group] it was obtained in.
 */
class TileRequest private constructor() : RenderRequest() {
    init {
        setPreview(false)
    }

    companion object {
        @JvmStatic
        fun obtain(group: PathPool.Group): TileRequest = TileRequest().also { request -> group.attach { request.recycle() } }
    }
}
