/*
 * Opens a photo screen through a Navigator whose arguments carry the photo's owner, id, url and
 * caption, plus an optional tag to confirm. The fragment reads those arguments back and shows the
 * image and caption. It then loads the photo's tags and draws the product tags in an overlay
 * aligned to the image's actual bounds. The tag request is held in tagsLoading and disposed with
 * the view.
 */
package com.vk.bridges

import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.facebook.drawee.view.SimpleDraweeView
import com.vk.api.photos.PhotosConfirmTag
import com.vk.api.photos.PhotosGetTags
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.ToastUtils
import com.vk.dto.photo.Photo
import com.vk.dto.tags.Tag
import com.vk.log.L
import com.vk.photoviewer.PhotoViewer
import com.vk.ui.photoviewer.GoodsOverlayView
import com.vk.ui.photoviewer.PhotoTagsConsumer
import io.reactivex.disposables.Disposable
import com.vk.dto.user.UserProfile
import com.vk.navigation.Navigator

/** The bridge to the posts module's screens: here the photo viewer. */
object PostsBridgeProvider {
    @JvmStatic
    fun get() = this

    fun forPhoto(photo: Photo) = PhotoViewerNavigator(photo)

    /**
     * Only the fields the fragment reads are copied into the arguments, not the photo itself.
     */
    class PhotoViewerNavigator(photo: Photo) : Navigator(PhotoViewerFragment::class.java) {
        init {
            args.putInt("owner_id", photo.ownerID)
            args.putInt("photo_id", photo.id)
            args.putString("url", photo.url)
            args.putString("text", photo.text)
        }

        // A null profile stores a null name, which the fragment shows as an empty string.
        fun setTagPlacer(profile: UserProfile?) = apply { args.putString("tag_placer", profile?.fullName) }

        // The presence of tag_id, not its value, is what makes the fragment show the tag line and
        // confirm button.
        fun setTagId(tagId: Int) = apply { args.putInt("tag_id", tagId) }
    }

    /** One photo with its caption and the goods tagged on it; a photo opened with a tag offers to confirm it. */
    class PhotoViewerFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val args = requireArguments()
            val view = inflater.inflate(R.layout.photo_viewer, container, false)
            val image = view.findViewById<SimpleDraweeView>(R.id.photo)
            // An empty url is treated like a missing one and passed as null.
            image.setImageURI(args.getString("url")?.ifEmpty { null })
            // The tags are fetched for a fresh Photo holding only owner and id, not the full
            // photo.
            showGoods(image, view.findViewById(R.id.photo_frame), Photo().apply { ownerID = args.getInt("owner_id"); id = args.getInt("photo_id") })
            view.findViewById<TextView>(R.id.text).text = args.getString("text")
            val tag = view.findViewById<TextView>(R.id.tag)
            val confirm = view.findViewById<Button>(R.id.confirm_tag)
            if (args.containsKey("tag_id")) {
                tag.text = getString(R.string.photo_tagged_by, args.getString("tag_placer") ?: "")
                confirm.setOnClickListener {
                    // On success the confirm button hides and a toast confirms. On error the
                    // message is shown, or the throwable's text when it has no message.
                    PhotosConfirmTag(args.getInt("owner_id"), args.getInt("photo_id"), args.getInt("tag_id"), true).toObservable()
                        .subscribe({ confirm.visibility = View.GONE; ToastUtils.showToast(R.string.photo_tag_confirmed) },
                            { ToastUtils.showMessage(it.message ?: it.toString()) })
                }
            } else {
                tag.visibility = View.GONE
                confirm.visibility = View.GONE
            }
            return view
        }

        private var tagsLoading: Disposable? = null

        /** Price bubbles of the goods tagged on the photo, over the image as it is shown. */
        private fun showGoods(image: SimpleDraweeView, frame: FrameLayout, photo: Photo) {
            val goods = GoodsOverlayView(frame.context)
            // -1 is MATCH_PARENT both ways, so the overlay covers the whole frame over the image.
            frame.addView(goods, FrameLayout.LayoutParams(-1, -1))
            goods.displayRectProvider = object : PhotoViewer.DisplayRectProvider {
                // Bounds are read anew on each call, so the bubbles follow the image as scaled
                // inside its view rather than the view's own rectangle.
                override fun getDisplayRect() = RectF().also { image.hierarchy.getActualImageBounds(it) }
            }
            // doOnNext runs before the subscriber, so photo.tags is read after PhotoTagsConsumer
            // has handled the response. Only tags whose target has a product go to the overlay,
            // and errors are logged.
            tagsLoading = PhotosGetTags(photo.ownerID, photo.id).toObservable()
                .doOnNext(PhotoTagsConsumer<Tag>(photo))
                .subscribe({ goods.setTags(photo.tags.filter { it.target.product != null }) }, L::error)
        }

        override fun onDestroyView() {
            // Disposing here drops the tag callback, so it cannot touch the overlay after the view
            // is gone.
            tagsLoading?.dispose()
            super.onDestroyView()
        }
    }
}
