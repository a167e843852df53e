/*
 * Inflates its layout once and shows itself by being added, full size, to a root view group with
 * the given texts. Either button or handleBackPress removes it from its parent and then passes the
 * result to the listener. setListener returns the view so it can be chained before show. The
 * listener stays set across shows.
 */
package ly.img.android.lannovo.ui.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import resources.R

/**
 * A modal popup laid over the editor root that asks to confirm or cancel. The listener gets true on
 * confirm, false on cancel or back.
 */
open class ConfirmPopupView(context: Context) : FrameLayout(context) {
    private var listener: ((Boolean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.editor_popup_confirm, this)
        findViewById<Button>(R.id.popupConfirm).setOnClickListener { dismiss(true) }
        findViewById<Button>(R.id.popupCancel).setOnClickListener { dismiss(false) }
    }

    open fun setListener(listener: (Boolean) -> Unit): ConfirmPopupView {
        this.listener = listener
        return this
    }

    @JvmOverloads
    fun show(root: View, title: String? = null, message: String? = null, confirm: String? = null, cancel: String? = null) {
        // A null title or message hides its view, so the popup shows only the texts it was given.
        bind(R.id.popupTitle, title)
        bind(R.id.popupMessage, message)
        // Null button texts fall back to the default strings, so each show replaces texts left by
        // an earlier one.
        findViewById<Button>(R.id.popupConfirm).text = confirm ?: context.getString(R.string.popup_confirm)
        findViewById<Button>(R.id.popupCancel).text = cancel ?: context.getString(R.string.popup_cancel)
        (root as ViewGroup).addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun bind(id: Int, text: String?) {
        val view = findViewById<TextView>(id)
        view.text = text
        view.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    /**
     * The popup is removed before the listener runs, so the listener already sees it gone.
     */
    fun dismiss(result: Boolean) {
        (parent as? ViewGroup)?.removeView(this)
        listener?.invoke(result)
    }

    companion object {
        /** Cancels the top popup shown in [root]; false when there is none. */
        @JvmStatic
        fun handleBackPress(root: View): Boolean {
            val group = root as? ViewGroup ?: return false
            // Children are walked from last to first because the last one added is drawn on top.
            for (i in group.childCount - 1 downTo 0) {
                val child = group.getChildAt(i)
                if (child is ConfirmPopupView) {
                    child.dismiss(false)
                    return true
                }
            }
            return false
        }
    }
}
