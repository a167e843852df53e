package resources

/** Styleable ids of the list widgets. */
object Styleable {
    @JvmField
    val HorizontalListView: IntArray = R.styleable.HorizontalListView

    const val HorizontalListView_animated = R.styleable.HorizontalListView_animated
}
