package ly.img.android.sdk.config

/**
 * A custom theme of the configuration, by name in [Custom.themes].
 */
class Theme {
    /** The style resource of the editor's theme (as UiConfigTheme.theme). */
    var theme: Int? = null
}
