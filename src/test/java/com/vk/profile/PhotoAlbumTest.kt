/*
 * Drives the photo album screen under Robolectric against a local API server that is started
 * before each test and stopped after it. Each test opens the album through its navigator inside a
 * wrapper activity and waits for the screen to fill from the server. It then acts through views,
 * the toolbar menu, popups and dialogs, and checks both the visible texts and the server's JSON
 * state. The helpers find the photo list by walking the view tree, read row descriptions and
 * filter the server's photos by album id, so the album id used when opening must match the one
 * checked.
 */
package com.vk.profile

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Environment
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import com.dalsaza.lite.FragmentWrapperActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.click
import com.dalsaza.lite.returnResult
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.tapMenuEntry
import com.dalsaza.lite.texts
import com.dalsaza.lite.waitUntil
import com.vk.dto.photo.PhotoAlbum
import com.vk.navigation.Navigator
import com.vk.profile.ui.photos.photo_list.PhotoAlbumFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoAlbumTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * setup() creates, starts and resumes the wrapper activity built from the navigator's intent
     * before it is returned.
     */
    private fun open(navigator: Navigator): Activity =
        Robolectric.buildActivity(FragmentWrapperActivity::class.java, navigator.intent(RuntimeEnvironment.getApplication())).setup().get()

    /**
     * The album is handed over with size 0, so the "3 photos" header the tests wait for has to
     * come from the server's data and not from this object.
     */
    private fun openAlbum(id: Int = 101, size: Int = 0) = open(PhotoAlbumFragment.PhotoAlbumNavigator(1,
        PhotoAlbum(id, 1, "Summer trip", "Lakes and hills, see https://lite.example/trip", size)).withSource("test"))

    private fun photos(activity: Activity): RecyclerView {
        // A depth-first search that returns the view itself when it is a RecyclerView, and
        // otherwise the first match among its children in order. It returns null when there is
        // none, which the caller's !! turns into an exception.
        fun find(v: android.view.View): RecyclerView? = v as? RecyclerView
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.findViewById(R.id.photo_list_container))!!
    }

    /**
     * Only rows the RecyclerView currently has as child views are read, and rows without a content
     * description are skipped, so the result shows what is laid out and not the adapter's full
     * item count.
     */
    private fun photoTexts(activity: Activity): List<String> = photos(activity).let { list ->
        (0 until list.childCount).mapNotNull { list.getChildAt(it).contentDescription?.toString() }
    }

    /**
     * The whole photo array is filtered by album_id, so photos of other albums never count here; a
     * result of 3 means album 101 still has its three seeded photos.
     */
    private fun serverPhotos(album: Int) = server.state().getJSONArray("photos").let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.filter { it.getInt("album_id") == album }
    }

    /**
     * Fires the toolbar menu item by id as if the user had selected it, without the menu being
     * shown.
     */
    private fun menu(activity: Activity, id: Int) =
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)

    @Test
    fun albumShowsHeaderAndPhotosAndUploadsPickedOnes() {
        val album = openAlbum()
        waitUntil { "3 photos" in album.texts() && photoTexts(album).size == 3 }
        assertTrue("Lakes and hills, see https://lite.example/trip" in album.texts())
        assertEquals(listOf("Lake at dawn", "Hill path", "Campfire"), photoTexts(album))

        // mkdirs makes sure the public pictures directory exists before the two small files are
        // written into it.
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        File(pictures, "a.png").writeBytes(byteArrayOf(1, 2, 3))
        File(pictures, "b.jpg").writeBytes(byteArrayOf(4, 5))
        album.click("Add photo")
        // The click must have started the image picker for a result; the test answers that request
        // itself, with both file paths under the "files" extra.
        val picker = shadowOf(album).nextStartedActivityForResult
        assertEquals(com.dalsaza.lite.ImagePickerActivity::class.java.name, picker.intent.component!!.className)
        shadowOf(album).receiveResult(picker.intent, Activity.RESULT_OK, android.content.Intent()
            .putStringArrayListExtra("files", arrayListOf(File(pictures, "a.png").path, File(pictures, "b.jpg").path)))
        // Three seeded photos plus two uploads make five on the server, and the header must show
        // the same count.
        waitUntil { serverPhotos(101).size == 5 && "5 photos" in album.texts() }
        // Checked on the adapter because only laid-out rows are children; with five photos it
        // holds six items, one more than the photos.
        waitUntil { photos(album).adapter!!.itemCount == 6 }
        val notification = shadowOf(album.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager).allNotifications
        assertTrue(notification.any { it.extras.getString("android.title") == "Photos uploaded" && it.contentIntent != null })
    }

    @Test
    fun deletesAlbumOnlyAfterConfirmation() {
        val album = openAlbum()
        waitUntil { photoTexts(album).size == 3 }
        // Reopens the options popup on every call, since a button click closes the previous
        // dialog, and returns the newest dialog shown.
        fun askDelete(): AlertDialog {
            menu(album, R.id.options)
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == "Delete album" }
            popup.menu.performIdentifierAction(item.itemId, 0)
            return ShadowDialog.getLatestDialog() as AlertDialog
        }
        // Cancelling must leave all three photos on the server.
        askDelete().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(3, serverPhotos(101).size)
        askDelete().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming finishes the activity, and after that the album and all of its photos are
        // gone from the server's state.
        waitUntil { album.isFinishing }
        val albums = server.state().getJSONArray("photo_albums")
        assertTrue((0 until albums.length()).none { albums.getJSONObject(it).getInt("id") == 101 })
        assertEquals(0, serverPhotos(101).size)
    }

    @Test
    fun copiesLinkAndEditModeListsNewestFirst() {
        val album = openAlbum()
        waitUntil { photoTexts(album).size == 3 }
        menu(album, R.id.options)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == "Copy link" }
        popup.menu.performIdentifierAction(item.itemId, 0)
        val clipboard = album.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://lite.example/album1_101", clipboard.text.toString())
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast())

        // The edit item must be visible; triggering it lists the same three photos in reverse
        // order.
        assertTrue(album.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.edit).isVisible)
        menu(album, R.id.edit)
        waitUntil { photoTexts(album) == listOf("Campfire", "Hill path", "Lake at dawn") }
    }

    @Test
    fun newTagsShowsServerCountAndConfirmsTagInViewer() {
        val tags = startNext(tapMenuEntry("New tags"))
        waitUntil { "1 photo" in tags.texts() && photoTexts(tags) == listOf("Team photo") }
        photos(tags).getChildAt(1).performClick()
        val viewer = startNext(tags)
        assertTrue("Ben Carter tagged you on this photo" in viewer.texts())
        viewer.click("Confirm tag")
        // Confirming in the viewer sets the confirmed flag of the first tag on the fourth photo in
        // the server's array.
        waitUntil { server.state().getJSONArray("photos").getJSONObject(3).getJSONArray("tags").getJSONObject(0).getBoolean("confirmed") }
    }
}
