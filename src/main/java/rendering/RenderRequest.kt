package rendering

import geometry.PathBounds

/**
 * The plain render request: one object serves as the request an operation renders and as the source request
 * it passes on.
 */
open class RenderRequest : OperationRequest, SourceRequest {
    final override var isPreview: Boolean = true
        private set
    private val areaBounds = PathBounds.permanent()
    private var hasArea = false
    final override var lowRes: Float = 1f
        private set
    final override var isLoadPreciseArea: Boolean = true
        private set

    /** Image pixels to the pixels of the rendering. */
    @get:JvmName("transformationMatrix")
    val transformation: geometry.Matrix = geometry.Matrix.permanent()

    /** The part of the rendering drawn. */
    @get:JvmName("regionBounds")
    val region: PathBounds
        get() = areaBounds

    override val area: PathBounds?
        get() = if (hasArea) areaBounds else null

    override fun requested(): OperationRequest = this

    /** Image pixels to the pixels of the rendered region. */
    fun getTransformation(): geometry.Matrix = transformation

    fun setTransformation(matrix: android.graphics.Matrix) {
        transformation.set(matrix)
    }

    /** The rendered region (the area, or nothing). */
    fun getRegion(): PathBounds = areaBounds

    fun isPreviewMode(): Boolean = isPreview

    override fun setPreview(isPreview: Boolean) {
        this.isPreview = isPreview
    }

    override fun setArea(area: PathBounds?) {
        hasArea = area != null
        if (area != null) areaBounds.set(area)
    }

    override fun setLowRes(lowRes: Float) {
        this.lowRes = lowRes
    }

    override fun setIsLoadPreciseArea(precise: Boolean) {
        isLoadPreciseArea = precise
    }

    fun copyFrom(other: OperationRequest) {
        isPreview = other.isPreview
        setArea(other.area)
        lowRes = other.lowRes
        isLoadPreciseArea = other.isLoadPreciseArea
    }

    open fun recycle() {
        copyFrom(EMPTY)
    }

    override fun equals(other: Any?): Boolean =
        other is OperationRequest && other.isPreview == isPreview && other.area == area &&
            other.lowRes == lowRes && other.isLoadPreciseArea == isLoadPreciseArea

    override fun hashCode(): Int = ((area?.hashCode() ?: 0) * 31 + lowRes.hashCode()) * 31 + isPreview.hashCode()

    companion object {
        private val EMPTY = RenderRequest()

        @JvmStatic
        fun empty(): RenderRequest = RenderRequest()

        @JvmStatic
        fun copyOf(other: OperationRequest): RenderRequest = RenderRequest().also { it.copyFrom(other) }
    }
}
