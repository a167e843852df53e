package uibase

/** Keys of the theme flags a widget's theme reader holds. */
object ThemeKeys {
    /** The slider is drawn as a trim slider. */
    const val trimSliderFlag = "trimSlider"
}
