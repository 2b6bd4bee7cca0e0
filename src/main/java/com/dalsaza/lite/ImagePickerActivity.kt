package com.dalsaza.lite

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.vk.dto.photo.Photo
import com.vk.photogallery.MediaStoreGalleryProvider
import com.vk.photogallery.PhotoGalleryView
import com.vk.photogallery.dto.GalleryStateHolder
import com.vk.photogallery.dto.GalleryStateItem
import com.vk.ui.photoviewer.PhotoAddressView

/**
 * Picks photos from the device gallery: one (returned as the extra "file", its path), or several
 * in multi-select (the extra "files", their paths in the order checked).
 */
class ImagePickerActivity : AppCompatActivity() {
    private var selected: List<GalleryStateItem> = emptyList()
    private lateinit var attach: Button
    lateinit var gallery: PhotoGalleryView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_picker)
        setTitle(R.string.picker_title)
        val multi = intent.getBooleanExtra(KEY_MULTI, false)
        attach = findViewById(R.id.picker_attach)
        attach.visibility = if (multi) View.VISIBLE else View.GONE
        attach.isEnabled = false
        attach.setOnClickListener {
            finishWith(Intent().putStringArrayListExtra(EXTRA_FILES, ArrayList(selected.map { it.path })))
        }
        gallery = PhotoGalleryView(this, MediaStoreGalleryProvider(this), Callback(multi))
        findViewById<FrameLayout>(R.id.picker_gallery).addView(gallery, FrameLayout.LayoutParams(-1, -1))
    }

    private fun finishWith(data: Intent) {
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private inner class Callback(multi: Boolean) : PhotoGalleryView.Callback {
        private var addressView: PhotoAddressView? = null
        private val photos = HashMap<GalleryStateItem, Photo>()
        private var loaded: List<GalleryStateItem> = emptyList()

        private val mode = if (multi) {
            PhotoGalleryView.SelectionMode.Multiple { items ->
                selected = items
                attach.isEnabled = items.isNotEmpty()
                attach.text = if (items.isEmpty()) getString(R.string.picker_attach) else getString(R.string.picker_attach_count, items.size)
            }
        } else {
            PhotoGalleryView.SelectionMode.Single { item -> finishWith(Intent().putExtra(EXTRA_FILE, item.path)) }
        }

        override fun getSelectionMode() = mode

        override fun onPageStateChanged(pageIndex: Int, snapshot: GalleryStateHolder.Snapshot) {
            loaded = snapshot.items
        }

        override fun createViewerOverlay(container: ViewGroup) = PhotoAddressView(container.context).also { addressView = it }

        override fun onViewerPageChanged(position: Int) {
            val item = loaded.getOrNull(position) ?: return
            addressView?.bind(photos.getOrPut(item) { Photo(item.latitude, item.longitude) })
        }

        override fun onViewerDismissed() {
            addressView = null
        }
    }

    class Builder {
        private var multi = false
        private var type = 0

        fun setMultiSelect(multi: Boolean) = apply { this.multi = multi }

        fun setSelectionType(type: Int) = apply { this.type = type }

        fun intent(context: Context) = Intent(context, ImagePickerActivity::class.java)
            .putExtra(KEY_MULTI, multi).putExtra(KEY_TYPE, type)

        fun startForResult(fragment: Fragment, requestCode: Int) =
            fragment.startActivityForResult(intent(fragment.requireContext()), requestCode)

        fun startForResult(activity: Activity, requestCode: Int) =
            activity.startActivityForResult(intent(activity), requestCode)
    }

    companion object {
        const val EXTRA_FILE = "file"
        const val EXTRA_FILES = "files"
        private const val KEY_MULTI = "multi"
        private const val KEY_TYPE = "type"

        @JvmStatic
        fun builder() = Builder()
    }
}
