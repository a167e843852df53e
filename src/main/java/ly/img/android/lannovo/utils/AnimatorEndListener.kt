package ly.img.android.lannovo.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Runs [onEnd] once an animation ends or is cancelled. */
class AnimatorEndListener(private val onEnd: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) = onEnd()
}
