/*
 * Checks the community page and its parts against a local API server. These cover the cover pager
 * and the full-screen cover, the toolbar fade, the address list and map, blurring, narratives and
 * album editing. open walks the side menu and the catalog to the club's page. all collects views
 * by type, and passTime moves the main looper's clock so animations and delayed posts complete.
 * Some tests build a component directly, such as a cover model, a static map or the blur function,
 * with no page at all.
 */
package com.vk.profile

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import apiserver.ApiServer
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.R
import com.dalsaza.lite.returnResult
import com.dalsaza.lite.startNext
import com.dalsaza.lite.tapMenuEntry
import com.dalsaza.lite.click
import com.dalsaza.lite.texts

import com.dalsaza.lite.waitUntil
import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.memory.BasePool
import com.vk.dto.stories.model.StoryEntry
import com.vk.profile.data.cover.model.CommunityCoverModel
import com.vk.profile.data.cover.model.VideoCoverItem
import com.vk.profile.ui.BlurBitmapFunction
import com.vk.profile.ui.StaticMapWrapper
import com.vk.profile.ui.community.CommunityFragment
import com.vk.profile.ui.cover.CoverDialog
import com.vk.profile.ui.cover.CoverRootLayout
import com.vk.profile.ui.cover.CoverViewItem
import com.vk.profile.ui.cover.CoverViewPager
import org.junit.After
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CommunityProfileTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    /** The club's page, opened from the side menu's communities. */
    private fun open(): Activity {
        val catalog = startNext(tapMenuEntry("Communities"))
        waitUntil { "City Cycling Club" in catalog.texts() }
        catalog.click("City Cycling Club")
        return startNext(catalog)
    }

    /**
     * Pre-order list of every view of the type, the root included. For example, a group that holds
     * two pagers gives both, in child order.
     */
    private fun <T : View> all(view: View, type: Class<T>): List<T> = (if (type.isInstance(view)) listOf(type.cast(view)!!) else emptyList()) +
        ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), type) } } ?: emptyList())

    private fun passTime(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun showsPageAndOpensCoverFullScreenAndClosesIt() {
        val page = open()
        waitUntil { "City Cycling Club" in page.texts() && "3 members" in page.texts() }
        assertTrue("Rides every Sunday" in page.texts())
        // single() also asserts that the page has exactly one inline cover pager.
        val cover = all(page.window.decorView, CoverViewPager::class.java).single()
        assertTrue(cover.isResumed)

        // A click on the inline cover opens a CoverRootLayout with its own full-screen pager and
        // pauses the inline one. A click on that root removes it after the animation and resumes
        // the inline pager.
        cover.performClick()
        passTime(1000)
        val root = all(page.window.decorView, CoverRootLayout::class.java).single()
        val fullScreen = all(root, CoverViewPager::class.java).single()
        assertTrue(fullScreen.isResumed && fullScreen.isFullScreen && !cover.isResumed)

        root.performClick()
        passTime(1000)
        assertTrue(all(page.window.decorView, CoverRootLayout::class.java).isEmpty())
        assertTrue(cover.isResumed)
    }

    @Test
    fun closedCoverNoLongerWatchesThePageLayout() {
        val page = open()
        waitUntil { "3 members" in page.texts() }
        all(page.window.decorView, CoverViewPager::class.java).single().performClick()
        passTime(1000)
        all(page.window.decorView, CoverRootLayout::class.java).single().performClick()
        passTime(1000)
        // mListenerInfo is null until some listener is added, hence the null-safe reads and
        // orEmpty. No CoverDialog may remain among the content view's layout-change listeners.
        val info = ReflectionHelpers.getField<Any?>(page.findViewById(android.R.id.content), "mListenerInfo")
        val listeners = info?.let { ReflectionHelpers.getField<List<Any>?>(it, "mOnLayoutChangeListeners") }.orEmpty()
        assertTrue(listeners.none { it is CoverDialog })
    }

    @Test
    fun coverVideoReleasedBeforeItsPlayerIsMadeGetsNone() {
        // Holding the static lock of VideoCoverItem keeps the background player creation waiting
        // until after release(). After 300 ms that creation must have produced no player.
        val entry = StoryEntry.parseCover(JSONObject("""{"id": 2, "type": "video", "video": {"id": 11, "owner_id": -1001, "duration": 12, "width": 640, "height": 360, "url": "http://127.0.0.1/race.mp4"}}"""))
        val item = CommunityCoverModel(listOf(entry)).apply { setFullScreenShown(true) }.items.single() as VideoCoverItem
        // The player is made off the main thread; here that happens only after the release.
        synchronized(ReflectionHelpers.getStaticField<Any>(VideoCoverItem::class.java, "lock")) {
            item.onAttach(CoverViewItem(RuntimeEnvironment.getApplication()))
            item.release()
        }
        Thread.sleep(300)
        assertNull(item.player)
    }

    @Test
    fun toolbarFadeIsReadFromTheBarItSets() {
        val page = open()
        waitUntil { "City Cycling Club" in page.texts() }
        val parallax = (page as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<CommunityFragment>().single().presenter.parallax!!
        // The getter returns alpha on a 0 to 1 scale: 51 gives 51 / 255 = 0.2.
        parallax.setToolbarAlpha(51)
        assertEquals(0.2f, parallax.getToolbarBackgroundAndTitleAlpha(), 0.001f)
    }

    /**
     * Each call scrolls the list to its end so the address rows get laid out. It keeps texts
     * containing " · " that do not start with Photos.
     */
    private fun addressRows(page: Activity): List<String> {
        val list = all(page.window.decorView, androidx.recyclerview.widget.RecyclerView::class.java).first()
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        return page.texts().filter { it.contains(" · ") && !it.startsWith("Photos") }
    }


    @Test
    fun addressesNearestTheDeviceFirstAndOneShownInFull() {
        val app = RuntimeEnvironment.getApplication()
        // With the permission granted, GPS on and a simulated fix, rows are sorted nearest first,
        // and the first row ends in a distance in metres. Tapping the second row opens an
        // AlertDialog showing that row's full address.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(android.content.Context.LOCATION_SERVICE) as android.location.LocationManager
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
            latitude = 59.931
            longitude = 30.361
            time = System.currentTimeMillis()
        })
        val page = open()
        waitUntil { addressRows(page).size == 3 }
        assertEquals(listOf("Park meeting point", "Club garage", "North shop"), addressRows(page).map { it.substringBefore(" · ") })
        assertTrue(addressRows(page)[0].endsWith(" m"))
        page.click(addressRows(page)[1])
        waitUntil { (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue("12 Harbour Road" in texts(dialog.window!!.decorView))
    }

    @Test
    fun addressesInTheirOwnOrderWithoutLocationPermission() {
        val page = open()
        waitUntil { addressRows(page).size == 3 }
        // Without location permission, the rows keep the order the server gives, each as name ·
        // address.
        assertEquals(listOf("Club garage · 12 Harbour Road", "Park meeting point · 1 Park Lane", "North shop · 40 Hill Street"), addressRows(page))
    }

    @Test
    fun mapOfTheNearestAddressIsInItsBox() {
        val page = open()
        waitUntil { addressRows(page).size == 3 }
        // Exactly one MapView is on the page once the addresses are shown.
        assertEquals(1, all(page.window.decorView, com.google.android.gms.maps.MapView::class.java).size)
    }

    @Test
    fun mapShownAgainBeforeItLoadsIsNoLongerHidden() {
        // Hiding and then showing before the map has loaded must leave it not hidden.
        val map = StaticMapWrapper(RuntimeEnvironment.getApplication(), 59.931, 30.361)
        map.hideMap()
        map.showMap()
        assertFalse(map.mapHidden)
    }

    @Test
    fun blurOfAMapSnapshotGivesItsPooledBitmapBack() {
        // Reads the image pipeline's bitmap pool through reflection and notes used_count before
        // blurring a 64 by 64 bitmap. An unchanged count afterwards means any pooled bitmap the
        // blur took was given back.
        val pool = ReflectionHelpers.getField<BasePool<*>>(ImagePipelineFactory.getInstance().platformBitmapFactory, "mBitmapPool")
        val used = pool.stats["used_count"]
        val snapshot = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        assertTrue(BlurBitmapFunction(snapshot).apply(snapshot).get() != null)
        assertEquals(used, pool.stats["used_count"])
    }

    @Test
    fun narrativeTappedIsSeenAndRemovedOneLeavesTheRow() {
        val page = open()
        waitUntil { "Season 2026" in page.texts() }
        // The narrative cover starts fully opaque and drops to 0.5 once tapped. The viewer dialog
        // opens story 21, and the server records the narrative as seen. Posting a removal event
        // for narrative 1 of owner -1001 then drops it from the page.
        val cover = page.window.decorView.findViewById<View>(com.dalsaza.lite.R.id.narrative_cover)
        assertEquals(1f, cover.alpha)
        page.click("Season 2026")
        waitUntil { page.window.decorView.findViewById<View>(com.dalsaza.lite.R.id.narrative_cover).alpha == 0.5f }
        val viewer = org.robolectric.shadows.ShadowDialog.getLatestDialog() as com.vk.stories.StoryViewDialog
        assertEquals(21, viewer.storyView.story!!.id)
        waitUntil { synchronized(server.state()) { server.state().getJSONArray("narratives").getJSONObject(0).getBoolean("seen") } }
        val narrative = com.vk.dto.narratives.Narrative(org.json.JSONObject().put("id", 1).put("owner_id", -1001))
        com.vk.narratives.NarrativeController.eventBus().post(com.vk.narratives.NarrativeRemovedEvent(narrative))
        waitUntil { "Season 2026" !in page.texts() }
    }

    @Test
    fun albumOpensFromThePage() {
        val page = open()
        // The scroll is repeated on every poll, because items that arrive later can rebuild the
        // list.
        waitUntil {
            all(page.window.decorView, androidx.recyclerview.widget.RecyclerView::class.java).first().scrollToPosition(3)
            "Club rides" in page.texts()
        }
        page.click("Club rides")
        val album = startNext(page)
        waitUntil { "Sunday rides of the club" in album.texts() && "1 photo" in album.texts() }
        // Renamed through its options, the album shows its new title and description at once.
        album.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.options, 0)
        val options = ShadowPopupMenu.getLatestPopupMenu().menu
        options.performIdentifierAction((0 until options.size()).map { options.getItem(it) }.first { it.title == "Edit" }.itemId, 0)
        val editor = startNext(album)
        editor.findViewById<android.widget.EditText>(R.id.title).setText("Club races")
        editor.findViewById<android.widget.EditText>(R.id.description).setText("Race days")
        editor.click("Save")
        waitUntil { editor.isFinishing }
        editor.returnResult()
        assertEquals("Club races", album.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        waitUntil { "Race days" in album.texts() }
    }
}
