/*
 * The lifecycle hooks default to no-ops, so a presenter has to implement only onDone. The view
 * exposes the confirm state, close, and a presenter that may be null.
 */
package com.vk.stories.clickable.dialogs.base

interface StoryBaseDialogContract {
    fun onStart() {}
    fun onStop() {}
    fun onPause() {}
    fun onResume() {}
    fun onDone()
}

interface StoryBaseDialogView<P : StoryBaseDialogContract> {
    fun isConfirmEnabled(): Boolean
    fun setConfirmEnabled(enabled: Boolean)
    fun close()
    fun getPresenter(): P?
}
