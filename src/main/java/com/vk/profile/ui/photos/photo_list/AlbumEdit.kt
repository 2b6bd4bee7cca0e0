/*
 * Opens and runs the album editor. albumEditAction starts AlbumEditFragment for a result with
 * REQUEST_EDIT and passes the album in its arguments. The fragment fills two fields from the album
 * and sends both to the server on Save. Only after the server succeeds does it copy the texts into
 * the album and finish with the album as the result. A failed request shows its message and leaves
 * the screen open.
 */
package com.vk.profile.ui.photos.photo_list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.dalsaza.lite.R
import com.vk.api.photos.PhotosEditAlbum
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.ToastUtils
import com.vk.dto.photo.PhotoAlbum
import com.vk.navigation.Navigator

/** The popup action that opens the album's editor. */
fun albumEditAction(album: PhotoAlbum, fragment: Fragment): () -> Unit = {
    AlbumEditFragment.Nav(album).startForResult(fragment, AlbumEditFragment.REQUEST_EDIT)
}

/** Edits an album's title and description and saves them on the server; the saved album is the result's "album". */
class AlbumEditFragment : BaseFragment() {
    class Nav(album: PhotoAlbum) : Navigator(AlbumEditFragment::class.java) {
        init {
            args.putParcelable("album", album)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The "album" argument is required: Nav always sets it, and without it the !! throws.
        val album = requireArguments().getParcelable<PhotoAlbum>("album")!!
        val view = inflater.inflate(R.layout.photo_album_edit, container, false)
        val title = view.findViewById<EditText>(R.id.title)
        val description = view.findViewById<EditText>(R.id.description)
        title.setText(album.title)
        description.setText(album.description)
        view.findViewById<View>(R.id.save).setOnClickListener {
            // The texts are read when Save is pressed, not when the view was built.
            PhotosEditAlbum(album.id, album.ownerId, title.text.toString(), description.text.toString()).toObservable()
                .subscribe({
                    // The album changes only on success, so a failure leaves its fields untouched.
                    album.title = title.text.toString()
                    album.description = description.text.toString()
                    setResult(Activity.RESULT_OK, Intent().putExtra("album", album))
                    finish()
                }, { ToastUtils.showMessage(it.message ?: it.toString()) })
        }
        return view
    }

    companion object {
        /**
         * The request code the calling fragment matches when the result comes back.
         */
        const val REQUEST_EDIT = 3891
    }
}
