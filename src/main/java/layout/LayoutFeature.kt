package layout

/** The feature lines of a layout: the first (primary) or the others (secondary). */
enum class LayoutFeature {
    PRIMARY, SECONDARY
}
