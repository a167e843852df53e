package ly.img.android.lannovo.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Runs [onEnd] once an animation ends or is cancelled. */
class AnimatorEndListener(private val onEnd: () -> Unit) : AnimatorListenerAdapter() {
    /** Redraws the animated [views] once the animation ends, so they show their final state. */
    constructor(vararg views: View) : this({ views.forEach(View::invalidate) })

    override fun onAnimationEnd(animation: Animator) = onEnd()
}
