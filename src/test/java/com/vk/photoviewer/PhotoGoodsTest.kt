/*
 * Opens an album screen against a local API server and taps the photo whose content description
 * matches. It then checks the goods overlay in the photo viewer that starts next. The server
 * starts before each test and stops after it. find walks the view tree to locate the list and the
 * overlay.
 */
package com.vk.photoviewer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import com.dalsaza.lite.FragmentWrapperActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.waitUntil
import com.vk.dto.photo.PhotoAlbum
import com.vk.profile.ui.photos.photo_list.PhotoAlbumFragment
import com.vk.ui.photoviewer.GoodsOverlayView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PhotoGoodsTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Depth-first, pre-order search that returns the first view of the given type, the root
     * included, or null when none matches.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    @Test
    fun photoOpenedFromAlbumShowsPriceBubbleOfItsTaggedGood() {
        // The album fragment runs inside FragmentWrapperActivity, started from the intent its
        // navigator builds.
        val album = Robolectric.buildActivity(FragmentWrapperActivity::class.java, PhotoAlbumFragment.PhotoAlbumNavigator(-1001,
            PhotoAlbum(201, -1001, "Club rides", "", 1)).withSource("test").intent(RuntimeEnvironment.getApplication())).setup().get()
        val photos = find(album.findViewById(R.id.photo_list_container), RecyclerView::class.java)!!
        // Tiles arrive asynchronously, so the wait must come first; the click then hits the first
        // child with that description.
        waitUntil { (0 until photos.childCount).any { photos.getChildAt(it).contentDescription == "Start line" } }
        (0 until photos.childCount).map { photos.getChildAt(it) }.first { it.contentDescription == "Start line" }.performClick()
        val viewer: Activity = startNext(album)

        val goods = find(viewer.window.decorView, GoodsOverlayView::class.java)!!
        // The overlay holds one bubble showing the good's title and price, and no text from the
        // photo's person tag.
        waitUntil { goods.childCount == 1 }
        assertEquals(listOf("Club jersey", "$30"), texts(goods))
        assertFalse("Anna Meyer" in texts(goods))
        // Hung at a quarter of the photo's width, above the point three quarters down.
        val bubble = goods.getChildAt(0)
        // Within one pixel, the bubble's centre, built from both translations plus half its width,
        // sits at 25% of the overlay width. Its bottom edge sits at 75% of the height. For
        // example, with an overlay 400 wide and a bubble 80 wide, the translations must add up to
        // 60.
        assertEquals(goods.width * 0.25f, bubble.translationX + goods.translationX + bubble.measuredWidth / 2f, 1f)
        assertEquals(goods.height * 0.75f, bubble.translationY + bubble.measuredHeight, 1f)
    }
}
