package ly.img.android.lannovo.ui.widgets

import android.content.Context
import android.view.View
import android.widget.Button
import resources.R

/** A popup with a single OK button; the listener gets true on OK, false on back. */
open class AlertPopupView(context: Context) : ConfirmPopupView(context) {
    init {
        findViewById<Button>(R.id.popupCancel).visibility = View.GONE
    }

    override fun setListener(listener: (Boolean) -> Unit): AlertPopupView {
        super.setListener(listener)
        return this
    }

    fun show(title: String?, message: String?, root: View) {
        show(root, title, message, context.getString(R.string.popup_ok), null)
        findViewById<Button>(R.id.popupCancel).visibility = View.GONE
    }
}
