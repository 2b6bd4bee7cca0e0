/*
 * Builds a toolbar over a list in code. The list is filled from one VideoGetAlbums request,
 * started when the view is created and cancelled when the view is destroyed.
 */
package com.vk.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import com.dalsaza.lite.R
import com.vk.api.video.VideoGetAlbums
import com.vk.core.fragments.BaseFragment
import com.vk.extensions.setBackNavigation
import com.vk.navigation.Navigator
import io.reactivex.disposables.Disposable

/** The user's video albums, each with its number of videos. */
class VideoAlbumsFragment : BaseFragment() {
    /**
     * The navigator VideoAlbumsController uses to open this fragment.
     */
    class AlbumsNavigator : Navigator(VideoAlbumsFragment::class.java)

    /**
     * The running request, disposed in onDestroyView so a late result never reaches a destroyed
     * list.
     */
    private var loading: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val list = ListView(context)
        val toolbar = Toolbar(context).apply {
            setTitle(R.string.video_albums)
            setBackNavigation(this@VideoAlbumsFragment) { finish() }
        }
        // Each album pair holds the title first and the count second. The count picks the plural
        // form, and both values fill it in, e.g. ("Trips", 3). A failed request is ignored, and
        // the list stays empty.
        loading = VideoGetAlbums().toObservable().subscribe({ albums ->
            list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1,
                albums.map { context.resources.getQuantityString(R.plurals.video_album_title, it.second, it.first, it.second) })
        }, { })
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(list)
        }
    }

    override fun onDestroyView() {
        loading?.dispose()
        super.onDestroyView()
    }
}
