package ly.img.android.lannovo.backend.layer.base

/** GL resources of the layers. */
object GlResource {
    /** [LayerBase.LayerProperty] under the name the text layer uses. */
    class LayerLazyDelegate<T>(initializer: () -> T) : LayerBase.LayerProperty<T>(initializer)
}
