/*
 * Shows one photo album as a paginated photo list under a header item, with a toolbar that can
 * switch edit mode and open an actions popup to add, edit, delete or link the album. onCreate
 * copies the album from the arguments into the presenter, and the header, toolbar, popup and
 * paginated view all read it from there afterwards. The presenter loads pages and calls back into
 * this fragment: it refreshes the header when the album size changes, and it passes isEditMode
 * into its request. Photos picked in the image picker come back through onActivityResult and are
 * uploaded as one batch.
 */
package com.vk.profile.ui.photos.photo_list

import android.app.Activity
import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.ToastUtils
import com.vk.dto.photo.Photo
import com.vk.dto.photo.PhotoAlbum
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.SimpleAdapter
import com.vk.navigation.Navigator
import com.vk.profile.tracking.ProfileTracker
import com.vk.profile.ui.AnimationPaginatedView
import com.vk.profile.ui.photos.PhotoUploadExtraParams
import com.vk.profile.ui.photos.album_list.PhotoAlbumsUtils
import com.vk.stats.AppUseTime
import com.vk.utils.EntityLinkUtils
import com.dalsaza.lite.ImagePickerActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager
import com.dalsaza.lite.data.Groups
import com.dalsaza.lite.upload.Upload
import com.dalsaza.lite.upload.UploadNotification
import com.dalsaza.lite.upload.tasks.AlbumPhotoUploadTask
import com.dalsaza.lite.upload.tasks.BatchUploadTask

class PhotoAlbumFragment : PhotoListFragmentNew(), PaginationHelper.DataInfoProvider {
    /**
     * Stores "album" and "uid" in the arguments; onCreate reads "album" and also the optional
     * "source".
     */
    class PhotoAlbumNavigator(uid: Int, album: PhotoAlbum) : Navigator(PhotoAlbumFragment::class.java) {
        init {
            args.putInt("uid", uid)
            args.putParcelable("album", album)
        }

        /**
         * A null source leaves the key unset, so onCreate passes null to the tracker.
         */
        fun withSource(source: String?): PhotoAlbumNavigator {
            if (source != null) {
                args.putString("source", source)
            }
            return this
        }
    }

    /**
     * Is true when more than one photo is listed, and decides whether the edit menu item is
     * visible. onItemRangeChanged and uiStateCallbacks keep it updated.
     */
    var hasMultiplePhotos = false
    /**
     * The presenter passes this flag into each page request, onPhotoAdded uses it to choose where
     * a photo goes, and the menu uses it to pick the edit icon.
     */
    var isEditMode: Boolean = false
        private set
    /**
     * Stays null until onCreateOptionsMenu runs, so earlier visibility updates are skipped by the
     * null checks.
     */
    var editMenuItem: MenuItem? = null
        private set

    /**
     * The presenter receives this fragment twice, once as the fragment it calls back and once as
     * its listener.
     */
    private var presenter: PhotoListFragmentPresenter? = PhotoAlbumPresenter(this, this)

    /**
     * Only the photo adapter is counted, so header items do not make the list non-empty.
     */
    override fun isEmpty(): Boolean =
        photosAdapter.itemCount == 0

    override fun canGoBack(): Boolean {
        return false
    }

    /**
     * The flag flips first so that the reload below already requests pages in the new mode.
     */
    private fun toggleEditMode() {
        isEditMode = !isEditMode

        // The state, pagination and adapter are cleared before the reload, so pages loaded in the
        // old mode are not mixed with the new ones.
        resetState()
        paginatedView.showLoading()
        paginationHelper?.reset()
        photosAdapter.clear()

        getPresenter()?.reload()
    }

    internal fun openImagePicker() {
        val builder = ImagePickerActivity.builder()
        builder.setMultiSelect(true)
        builder.setSelectionType(1)
        // The picked files come back to onActivityResult under REQUEST_IMAGE.
        builder.startForResult(this, REQUEST_IMAGE)
    }

    /**
     * Only an OK result for REQUEST_IMAGE uploads; other results are ignored. The picker returns
     * either a "files" list or a single "file". Each file becomes one task, and all tasks run as
     * one batch with one notification. A saved edit (REQUEST_EDIT) shows the album's new title and description.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val presenter = getPresenter()!!
        val album = presenter.album
        if (requestCode == AlbumEditFragment.REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            // The edited album replaces the presenter's copy, so the header provider and the
            // toolbar title read the new values.
            presenter.album = data!!.getParcelableExtra("album")!!
            updateAlbumInfo()
        }

        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            val photos: java.util.ArrayList<String>
            if (data!!.hasExtra("files")) {
                photos = data.getStringArrayListExtra("files")
            } else {
                photos = java.util.ArrayList()
                photos.add(data.getStringExtra("file"))
            }

            val tasks = java.util.ArrayList<AlbumPhotoUploadTask>()
            for (file in photos) {
                // Each picked path becomes its own task aimed at the album's id and owner id, so
                // three files give three tasks in one batch.
                tasks.add(AlbumPhotoUploadTask(file, album.id, album.ownerId, "", false))
            }

            val intent = activity!!.intent
            // A tap on the upload notification relaunches this activity's current intent.
            val pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            val uploadTitle = getString(R.string.uploading_photo)

            val task = BatchUploadTask(tasks, uploadTitle)
            task.setExtraParams(PhotoUploadExtraParams(album))

            val title = getString(R.string.photos_upload_ok)
            val message = getString(R.string.tap_to_go_album)

            Upload.setNotification(task, UploadNotification.Info(title, message, pendingIntent))
            Upload.start(task)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before updateHeader and before any later callback, because they all read
        // presenter.album.
        getPresenter()!!.album = arguments!!.getParcelable<PhotoAlbum>("album")!!
        updateHeader()

        val ownerId = getPresenter()!!.album.ownerId
        val source = if (arguments != null) arguments!!.getString("source") else null
        ProfileTracker.trackAlbumOpen(ownerId, source)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps items from an earlier pass from being duplicated when the menu is
        // inflated again.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.toolbar_album_menu, menu)
        val item = menu.findItem(R.id.edit)
        val icon = if (isEditMode) R.drawable.ic_check_24 else R.drawable.ic_edit_24
        item.setIcon(VKThemeHelper.tintedDrawable(icon, R.attr.header_icon))
        editMenuItem = item
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.options -> createActionsPopup().show()
            R.id.edit -> toggleEditMode()
            else -> return false
        }
        return true
    }

    override fun onPause() {
        // Time tracking is paused before super.onPause, and resumed after super.onResume.
        AppUseTime.pause(AppUseTime.Section.photo_album, this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AppUseTime.resume(AppUseTime.Section.photo_album, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // createActionsPopup and updateTitle use this toolbar later.
        toolbar = view.findViewById(R.id.toolbar)

        toolbar.title = getPresenter()!!.album.title
        paginatedView.setUiStateCallbacks(uiStateCallbacks)
    }

    private fun createActionsPopup(): ActionsPopup.Builder {
        val adb = ActionsPopup.Builder(toolbar.findViewById<View>(R.id.options), true)
        val album = getPresenter()!!.album
        // The user counts as owner for owner id 0, for their own uid, or for a negative id whose
        // group they administer; for example, owner -42 checks admin rights on group 42.
        val isOwner = (album.ownerId == 0 || album.ownerId == VKAccountManager.getCurrent().uid
                || album.ownerId < 0 && Groups.isGroupAdmin(-album.ownerId))

        if (PhotoAlbumsUtils.canAddPhoto(album)) {
            adb.addItem(R.string.photo_album_add_photo) { openImagePicker() }
        }

        // Edit and delete are offered only when the album id is positive and the user is the
        // owner.
        if (album.id > 0 && isOwner) {
            adb.addItem(R.string.edit, action = albumEditAction(album, this))
            adb.addItem(R.string.delete_album) { showDeleteDialog() }
        }

        // Ids from -9000 upward get a copy-link entry; -9001 and below do not.
        if (album.id > -9001) {
            adb.addItem(R.string.copy_link) { copyAlbumLink() }
        }
        return adb
    }

    private fun copyAlbumLink() {
        val album = getPresenter()!!.album
        val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.text = EntityLinkUtils.getLink(album)
        ToastUtils.show(R.string.link_copied)
    }

    private fun showDeleteDialog() {
        // The dialog is skipped when the fragment is detached from its activity.
        val activity = activity ?: return

        val builder = VkAlertDialog.Builder(activity)
        builder.setTitle(R.string.are_you_sure)
        builder.setMessage(R.string.album_will_deleted)
        // Only the positive button deletes, through the presenter; the null negative listener just
        // closes the dialog.
        builder.setPositiveButton(R.string.delete, DialogInterface.OnClickListener { _, _ -> getPresenter()!!.deleteAlbum() })
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    override fun onItemRangeChanged(positionStart: Int) {
        super.onItemRangeChanged(positionStart)
        val photosCount = photosAdapter.items.size
        // For example, 1 photo hides the edit item and 2 photos show it.
        hasMultiplePhotos = photosCount > 1
        editMenuItem?.setVisible(hasMultiplePhotos)
    }

    override fun createHeaderItems() {
        // The lambda reads presenter.album at each bind, so a replaced album shows up without a
        // new header item.
        headerAdapter.add(PhotoAlbumHeaderItem { getPresenter()!!.album })
    }

    override fun createPaginatedView(): AnimationPaginatedView {
        return PhotoAlbumPaginatedView(this, activity!!)
    }

    override fun onPhotoAdded(photo: Photo) {
        if (isEditMode) {
            // In edit mode a new photo is inserted at index 0; otherwise it goes to the adapter's
            // default position.
            photosAdapter.addPhoto(photo, 0)
        } else {
            photosAdapter.addPhoto(photo)
        }
        updateHeader()
    }

    override fun clear() {
        photosAdapter.clear()
    }

    /**
     * onContentShown only ever raises hasMultiplePhotos, while onContentHidden resets it and hides
     * the edit item.
     */
    private val uiStateCallbacks = object : AbstractPaginatedView.UiStateCallbacks {
        override fun onContentShown() {
            if (photosAdapter.items.size > 1) {
                hasMultiplePhotos = true
            }
            if (editMenuItem != null) {
                editMenuItem!!.setVisible(hasMultiplePhotos)
            }
        }

        override fun onContentHidden() {
            hasMultiplePhotos = false
            if (editMenuItem != null) {
                editMenuItem!!.setVisible(hasMultiplePhotos)
            }
        }
    }

    override fun paginatorBuilder(): PaginationHelper.PaginationBuilder {
        val builder = super.paginatorBuilder()
        // With this fragment as the data info provider, pagination uses its isEmpty.
        builder.setDataInfoProvider(this)
        return builder
    }

    override fun updateTitle() {
        super.updateTitle()
        toolbar.title = getPresenter()!!.album.title
    }

    override fun getPresenter(): PhotoListFragmentPresenter? {
        return presenter
    }

    private companion object {
        /**
         * This request code links openImagePicker to onActivityResult.
         */
        private const val REQUEST_IMAGE = 3890
    }
}
