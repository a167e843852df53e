package adjustment

/** Resource ids of the adjustment tool. */
object AdjustmentToolConfig {
    const val title = resources.R.string.adjustment_title
}
