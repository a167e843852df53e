package obvilix

import ly.img.android.lannovo.backend.decoder.ImageSource

internal object SunshineSourcesSupplier : () -> List<ImageSource> {
    /**
     * Feeds the edge decoration row picker with SunshineObviLix's companion source list.
     */
    override fun invoke() = SunshineObviLix.decorationSources
}
