package ly.img.android.lannovo.ui.activity

/** The photo editor: the [EditorActivity] that PhotoEditorBuilder starts. */
open class PhotoEditorActivity : EditorActivity()
