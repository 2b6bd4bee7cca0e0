/*
 * dismiss() defaults to the animated close; implementers supply only animateDismiss.
 */
package com.vk.navigation

/** A layer that closes itself, animated or not. */
interface Dismissed {
    fun animateDismiss(animated: Boolean)

    fun dismiss() = animateDismiss(true)
}
