/*
 * Navigates to VideoAlbumsFragment from the context the theme wrapper wraps, not from the wrapper
 * itself.
 */
package com.vk.video

import androidx.appcompat.view.ContextThemeWrapper

/** Opens the user's video albums. */
class VideoAlbumsController {
    fun openAlbums(wrapper: ContextThemeWrapper) = VideoAlbumsFragment.AlbumsNavigator().go(wrapper.baseContext)
}
