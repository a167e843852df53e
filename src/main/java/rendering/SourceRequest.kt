package rendering

import geometry.PathBounds

/**
 * A request an operation makes of its previous operation; [requested] is the request that operation renders.
 */
interface SourceRequest {
    fun requested(): OperationRequest
    fun setPreview(isPreview: Boolean)
    fun setArea(area: PathBounds?)
    fun setLowRes(lowRes: Float)
    fun setIsLoadPreciseArea(precise: Boolean)
}
