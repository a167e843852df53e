package rendering

import geometry.PathBounds

/**
 * What an operation of the render chain is asked to render: for preview or export, which area of the image
 * (null: all of it, in image pixels) and at which scale ([lowRes] image pixels per output pixel).
 */
interface OperationRequest {
    val isPreview: Boolean
    val area: PathBounds?
    val lowRes: Float
    val isLoadPreciseArea: Boolean
}
