/*
 * Runs an optional callback when an animation ends; a null callback makes it do nothing.
 */
package com.vk.voip

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimationEndAdapter(private val callback: (() -> Unit)?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) { callback?.invoke() }
}
