package sdk

import ly.img.android.lannovo.R

/** String arrays of class names. */
object ClassArrayResources {
    /** The render operations of an export, in chain order. */
    @JvmField
    val roxOperations = R.array.editor_rox_operations
}
