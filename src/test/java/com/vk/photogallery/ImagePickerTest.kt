/*
 * Drives the image picker, its photo grid and its full-screen viewer under Robolectric, against a
 * fake media store and a shadowed geocoder. The nested Media provider is registered for the media
 * authority in setUp, and its shared counters are reset there. A test therefore tunes rows or
 * denied first and only then opens the picker. openPicker starts the picker for a result from a
 * blank caller activity and waits for five grid cells; cell, idle and drag then act on it. The
 * main looper only runs queued work when idled, so waitUntil, idle and idleFor calls set the order
 * in which UI steps take effect.
 */
package com.vk.photogallery

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.location.Address
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalsaza.lite.ImagePickerActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.waitUntil
import com.vk.photogallery.dto.GalleryEntries
import com.vk.photogallery.dto.GalleryState
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import android.location.Geocoder
import java.util.Locale

/** The device's geocoder: knows one place. */
@Implements(Geocoder::class)
class PlaceGeocoder {
    /**
     * Replaces Geocoder lookups for every test in the class. Only the exact point that Media gives
     * to row 2 yields an address with a single line; any other point yields an empty list, and
     * maxResults is ignored. So the viewer can show an address for the second photo alone.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        if (latitude == 38.7 && longitude == -9.1) listOf(Address(Locale.US).apply { setAddressLine(0, "Rua Augusta 1, Lisbon") })
        else emptyList()
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlaceGeocoder::class])
class ImagePickerTest {
    /** The device's media store: five photos (or [rows]), the second taken at a known place; [denied] refuses reading. */
    class Media : ContentProvider() {
        /**
         * Static state is shared by the provider instance and the test and outlives a test, which
         * is why setUp resets all three before registering the provider.
         */
        companion object {
            var rows = 5
            var denied = false
            var queries = 0
        }
        override fun onCreate() = true
        /**
         * Builds a cursor with just the requested columns. Each row is a name-to-value map read in
         * projection order, so a column missing from the map becomes null. For example, i = 2
         * gives _ID 2, path p2.jpg, latitude 38.7 and longitude -9.1, while every other row gets
         * 0.0 for both coordinates. queries is counted before the denial throw, so a refused query
         * still counts.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply {
                queries++
                if (denied) throw SecurityException("no media permission")
                for (i in 1..rows) {
                    val row = mapOf(MediaStore.MediaColumns._ID to i.toLong(), MediaStore.MediaColumns.DATA to "/sdcard/DCIM/p$i.jpg",
                        MediaStore.MediaColumns.MIME_TYPE to "image/jpeg",
                        "latitude" to if (i == 2) 38.7 else 0.0, "longitude" to if (i == 2) -9.1 else 0.0)
                    addRow(projection!!.map { row[it] })
                }
            }
        /**
         * Only query carries data; type, insert, delete and update answer null or zero.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        Media.rows = 5
        Media.denied = false
        Media.queries = 0
        // The provider is registered under MediaStore.AUTHORITY, so resolver queries for that
        // authority reach Media.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
    }

    /**
     * startNext returns the activity the caller started, here with request code 7. The wait needs
     * at least five laid-out cells, so this helper only suits stores of five rows or more.
     */
    private fun openPicker(multi: Boolean): Activity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        ImagePickerActivity.builder().setMultiSelect(multi).setSelectionType(1).startForResult(caller, 7)
        val picker = startNext(caller)
        waitUntil { grid(picker).childCount >= 5 }
        return picker
    }

    private fun grid(picker: Activity) = picker.findViewById<RecyclerView>(R.id.lg_recycler)

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so the !!
     * throws for an off-screen cell.
     */
    private fun cell(picker: Activity, position: Int, id: Int) =
        grid(picker).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id)

    /**
     * Runs everything queued on the main looper without moving its clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Every event shares one down time. After the down come ten moves at tenths of the distance,
     * then an up at the end point, each followed by 16 ms of looper time so that velocity and
     * settling see time pass. For example, going from x0 = 900 to x1 = 50, the fifth move sits at
     * 475.
     */
    private fun drag(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, y: Float) {
            val e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            view.dispatchTouchEvent(e)
            e.recycle()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
        }
        send(MotionEvent.ACTION_DOWN, x0, y0)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10)
        send(MotionEvent.ACTION_UP, x1, y1)
    }

    @Test
    fun picksOnePhoto() {
        val picker = openPicker(multi = false)
        // Adapter position 1 is the second row, hence p2.jpg. In single mode one tap on the image
        // sets RESULT_OK with that path.
        cell(picker, 1, R.id.lg_item_image).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals("/sdcard/DCIM/p2.jpg", shadowOf(picker).resultIntent.getStringExtra(ImagePickerActivity.EXTRA_FILE))
    }

    @Test
    fun picksThreeInMultiSelectAndUnchecksOne() {
        val picker = openPicker(multi = true)
        // Checking 3, 0, 4 and 2 and then unchecking 0 leaves 3, 4 and 2, which are p4, p5 and p3.
        // So the result keeps the order of checking, not grid order, and the button counts three.
        for (position in listOf(3, 0, 4, 2)) cell(picker, position, R.id.lg_item_check).performClick()
        cell(picker, 0, R.id.lg_item_check).performClick()
        idle()
        val attach = picker.findViewById<Button>(R.id.picker_attach)
        assertEquals("Attach (3)", attach.text.toString())
        attach.performClick()
        assertEquals(listOf("/sdcard/DCIM/p4.jpg", "/sdcard/DCIM/p5.jpg", "/sdcard/DCIM/p3.jpg"),
            shadowOf(picker).resultIntent.getStringArrayListExtra(ImagePickerActivity.EXTRA_FILES))
    }

    @Test
    fun cancelledPageLoadsAgainOnTheNextScroll() {
        // With 130 rows the grid first holds 101 items. Scrolling to the end starts the next page,
        // which is cancelled at once. A one-pixel scroll back must start it again until all 130
        // items appear.
        Media.rows = 130
        val picker = openPicker(multi = true) as ImagePickerActivity
        val grid = grid(picker)
        waitUntil { grid.adapter!!.itemCount == 101 }
        grid.scrollBy(0, 100_000)
        picker.gallery.page.cancelLoading()
        grid.scrollBy(0, -1)
        waitUntil { grid.adapter!!.itemCount == 130 }
    }

    @Test
    fun deniedMediaLeavesThePickerOpenWithoutSpinner() {
        // Every query throws. After the single query, background work gets ten 20 ms slices and
        // the looper a further second. The picker must still be open, with its progress view
        // hidden.
        Media.denied = true
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        ImagePickerActivity.builder().startForResult(caller, 7)
        val picker = startNext(caller)
        waitUntil { Media.queries == 1 }
        repeat(10) { Thread.sleep(20); idle() }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertFalse(picker.isFinishing || picker.findViewById<View>(R.id.lg_progress).isShown)
    }

    @Test
    fun galleryWithoutAnAlbumShowsNoEndlessSpinner() {
        // Both observables complete without emitting. Once the gallery has added its one child and
        // a second of looper time has passed, the progress view must not be showing.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val noAlbum = object : GalleryProvider {
            override fun loadDefaultAlbum() = Observable.empty<GalleryState>()
            override fun loadEntries(album: GalleryState, offset: Int, count: Int) = Observable.empty<GalleryEntries>()
        }
        val gallery = PhotoGalleryView(activity, noAlbum, object : PhotoGalleryView.Callback {})
        activity.setContentView(gallery)
        waitUntil { gallery.childCount == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertFalse(gallery.findViewById<View>(R.id.lg_progress).isShown)
    }

    @Test
    fun viewerSwipesShowsAddressAndClosesOnDragDown() {
        // Tapping the first image opens the viewer dialog at 1 / 5. A drag from 90% to 5% of the
        // width turns to the second photo, whose geocoded address line then appears. A downward
        // drag of 60% of the pager's height dismisses the dialog but leaves the picker open.
        val picker = openPicker(multi = true)
        cell(picker, 0, R.id.lg_item_image).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        val pager = dialog.findViewById<ViewPager>(R.id.pv_pager)
        val root = dialog.window!!.decorView
        waitUntil { "1 / 5" in com.dalsaza.lite.texts(root) }
        drag(pager, pager.width * 0.9f, 200f, pager.width * 0.05f, 200f)
        waitUntil { pager.currentItem == 1 && "2 / 5" in com.dalsaza.lite.texts(root) }
        waitUntil { "Rua Augusta 1, Lisbon" in com.dalsaza.lite.texts(root) }
        drag(pager, 100f, 100f, 100f, 100f + pager.height * 0.6f)
        waitUntil { !dialog.isShowing }
        assertFalse(picker.isFinishing)
    }

    @Test
    fun viewerPagesLeftBehindStopWatchingTheWindowsFrames() {
        val picker = openPicker(multi = true)
        cell(picker, 0, R.id.lg_item_image).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<ViewPager>(R.id.pv_pager).setCurrentItem(4, false)
        idle()
        val listeners = ReflectionHelpers.getField<Any>(dialog.window!!.decorView.viewTreeObserver, "mOnPreDrawListeners")
        val pageWatchers = ReflectionHelpers.getField<List<Any>>(listeners, "mData").count { it.javaClass.simpleName == "BoundsPreDrawListener" }
        assertEquals(2, pageWatchers)
    }
}
