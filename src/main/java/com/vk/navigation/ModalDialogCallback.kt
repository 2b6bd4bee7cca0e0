/*
 * Both calls pass the dialog's tag, so a listener can pair them.
 */
package com.vk.navigation

/** Told when a modal dialog, named by its tag, comes up and goes away. */
interface ModalDialogCallback {
    fun onDialogShown(tag: String)
    fun onDialogDismissed(tag: String)
}
