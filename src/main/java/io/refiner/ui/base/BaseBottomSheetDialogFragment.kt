/*
 * Base for bottom sheet dialogs built on a data-binding layout: onCreateView inflates layoutId and
 * ties the binding to the view lifecycle, then onViewCreated calls the subclass's
 * onInitDataBinding. The binding is cleared in onDestroyView, so it can only be read between those
 * two points. setBottomSheetState and setFullscreen attach one shared callback to the sheet's
 * BottomSheetBehavior, which dismisses the dialog when the sheet collapses. onDestroyView removes
 * that callback again.
 */
package io.refiner.ui.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.refiner.R
import io.refiner.utils.getScreenRectPx

/** @suppress */
internal abstract class BaseBottomSheetDialogFragment<VB: ViewDataBinding> (
    private val layoutId: Int
): BottomSheetDialogFragment() {
    private var _viewDataBinding: VB? = null
    private var behavior: BottomSheetBehavior<*>? = null

    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView.
     */
    val binding: VB
        get() = _viewDataBinding!!

    abstract fun onInitDataBinding()

    // Dismisses the dialog once the sheet collapses
    private val callback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    override fun getTheme(): Int {
        return R.style.Theme_Refiner_Transparent
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroyView() {
        _viewDataBinding = null
        // Detaching here stops a later collapse from calling dismiss on a fragment whose view is
        // gone.
        behavior?.removeBottomSheetCallback(callback)
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                if (isCancelable) dismiss()
                super.onBackPressed()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _viewDataBinding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInitDataBinding()
    }

    /**
     * Removes every observer bound to the view lifecycle owner before adding the new one. Calling
     * it again on the same LiveData therefore replaces the earlier observer instead of stacking
     * another.
     */
    public fun <T> LiveData<T>.observe(func: (T) -> Unit) {
        removeObservers(viewLifecycleOwner)
        observe(viewLifecycleOwner) { func(it) }
    }

    /**
     * This only installs a show listener, so the state takes effect the next time the dialog is
     * shown. It does nothing while dialog is still null.
     */
    fun setBottomSheetState(state: Int) {
        val dialog = dialog ?: return
        dialog.setOnShowListener { di ->
            val view = view ?: return@setOnShowListener
            val parent = view.parent ?: return@setOnShowListener
            val bottomSheetDialog = di as? BottomSheetDialog ?: return@setOnShowListener
            val bottomSheet = bottomSheetDialog.findViewById<View>(
                io.refiner.R.id.design_bottom_sheet
            ) ?: return@setOnShowListener
            // The behavior comes from the parent of the fragment's root view; bottomSheet is only
            // checked to exist and is used for the relayout request.
            behavior = BottomSheetBehavior.from(parent as View)
            behavior?.setState(state)
            // -1 is BottomSheetBehavior.PEEK_HEIGHT_AUTO, so the behavior works out the peek
            // height itself.
            behavior?.setPeekHeight(-1)
            bottomSheet.parent.parent.requestLayout()
            behavior?.addBottomSheetCallback(callback)
        }
    }

    /**
     * Unlike setBottomSheetState this acts at once, so the sheet view must already exist; the cast
     * throws if findViewById returns null.
     */
    fun setFullscreen() {
        val dialog = dialog ?: return
        val bottomSheet = dialog.findViewById<View>(
            io.refiner.R.id.design_bottom_sheet
        ) as FrameLayout
        bottomSheet.layoutParams?.let {
            it.height = getScreenRectPx().height()
        }
        bottomSheet.setBackgroundResource(android.R.color.transparent)
        behavior = BottomSheetBehavior.from(bottomSheet)
        behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
        // With a peek height of 0 and dragging disabled, the sheet stays expanded, and the shared
        // callback still dismisses the dialog if it ever collapses.
        behavior?.setPeekHeight(0)
        behavior?.setDraggable(false)

        behavior?.addBottomSheetCallback(callback)
    }

    /**
     * Throws TypeCastException when the host is not an AppCompatActivity; requireActivity itself
     * throws when the fragment is not attached.
     */
    fun requireCompatActivity(): AppCompatActivity {
        val activity = requireActivity()
        if (activity is AppCompatActivity) {
            return activity
        } else {
            throw TypeCastException("Main activity should extend from 'AppCompatActivity'")
        }
    }
}
