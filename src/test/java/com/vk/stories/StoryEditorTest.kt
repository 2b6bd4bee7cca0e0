/*
 * Tests the story camera and editor opened from the archive toolbar, along with the failure and
 * cancel paths of CameraVideoEncoder. Editor tests add stickers through their dialogs and pickers,
 * then publish and read back what the server stored on the newest story. Dialog and list updates
 * need the main looper to advance, so the waits go through waitIdling. Encoder tests count
 * listener callbacks, then pause and drain the main looper so that a late second callback or a
 * finish would still be counted.
 */
package com.vk.stories

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import com.dalsaza.lite.R
import com.dalsaza.lite.click
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.waitUntil
import com.vk.attachpicker.stickers.reply.ReplyImageViewSticker
import com.vk.cameraui.CameraActivity
import com.vk.stories.clickable.dialogs.geo.StoryGeoDialog
import com.vk.stories.clickable.dialogs.hashtag.StoryHashtagDialog
import com.vk.stories.clickable.stickers.StoryPollSticker
import com.vk.stories.util.CameraVideoEncoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class StoryEditorTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun openCamera(): CameraActivity {
        val archive = openArchive()
        val toolbar = archive.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)
        return startNext(archive) as CameraActivity
    }

    /**
     * Each poll advances the main looper by 50 ms before checking, so posted work such as filtered
     * list updates runs between checks.
     */
    private fun waitIdling(condition: () -> Boolean) = waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    private fun addHashtag(camera: CameraActivity, text: String) {
        camera.click("Hashtag")
        val dialog = ShadowDialog.getLatestDialog() as StoryHashtagDialog
        dialog.findViewById<EditText>(R.id.hashtag_edit).setText(text)
        dialog.findViewById<View>(R.id.hashtag_done).performClick()
        // Done closes the dialog even when the text is blank.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun hashtagAndPlaceStickersGoWithThePublishedStory() {
        val camera = openCamera()
        addHashtag(camera, "  ")
        assertTrue("a blank hashtag adds no sticker", camera.getStickers().isEmpty())
        addHashtag(camera, "#sunset")

        camera.click("Place")
        val geo = ShadowDialog.getLatestDialog() as StoryGeoDialog
        val list = geo.findViewById<RecyclerView>(R.id.geo_list)
        waitIdling { "Riverside Library" in texts(list) }
        (geo.findViewById<View>(R.id.geo_search_view) as com.vk.core.view.search.RoundedSearchView).editText.setText("CENTRAL ")
        // The query was typed in upper case with a trailing space, yet both Central places must
        // match and the library must drop out. The wait therefore expects matching to ignore case
        // and surrounding spaces.
        waitIdling { "Riverside Library" !in texts(list) && "Central Park" in texts(list) }
        assertTrue("Central Station" in texts(list))
        (0 until list.childCount).map { list.getChildAt(it) }.first { "Central Park" in texts(it) }.performClick()
        // Picking a place closes the dialog.
        assertFalse(geo.isShowing)
        // Stickers are kept in the order added. The hashtag loses its leading #, and the place is
        // identified by its id, 201.
        assertEquals(listOf("hashtag" to "sunset", "place" to "201"), camera.getStickers().map { it.clickable() })

        camera.click("Publish")
        waitIdling { camera.isFinishing }
        // The newest story is the last entry of the server's stories array, read under its
        // monitor.
        val story = synchronized(server.state()) { server.state().getJSONArray("stories").let { it.getJSONObject(it.length() - 1) } }
        val stickers = story.getJSONArray("clickable_stickers")
        assertEquals("sunset", stickers.getJSONObject(0).getString("value"))
        assertEquals("place", stickers.getJSONObject(1).getString("type"))
        assertEquals("201", stickers.getJSONObject(1).getString("value"))
    }

    @Test
    fun backgroundPickerAndPollUseTheStoryPicture() {
        val camera = openCamera()
        camera.click("Background")
        // The background picker is the first RecyclerView found in the window's view tree.
        val picker = (camera.window.decorView as View).let { findList(it) }
        // It is measured and laid out at 1000 by 200 so that its child views exist; getChildAt(2)
        // is the third swatch.
        picker.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        picker.layout(0, 0, 1000, 200)
        picker.getChildAt(2).performClick()
        // The chosen background fills the story bitmap, so its top-left pixel must equal the
        // expected colour for the third swatch.
        assertEquals(0xFFE64646.toInt(), camera.getCurrentRawData()!!.bitmap!!.getPixel(0, 0))

        camera.click("Poll")
        val poll = camera.getStickers().single() as StoryPollSticker
        val bitmap = camera.getCurrentRawData()!!.bitmap!!
        // The poll is scaled to the picture's proportions. Its height must equal the bitmap height
        // times poll width over bitmap width, rounded. For example, a 1080 by 1920 bitmap and a
        // 540-wide poll give 960.
        waitIdling { poll.height == Math.round(bitmap.height * (poll.width.toFloat() / bitmap.width)) }
    }

    /**
     * Depth-first search for the first RecyclerView. A branch without one throws
     * NoSuchElementException, which runCatching turns into null so the next child is tried. A
     * group where no child matches throws from firstNotNullOf.
     */
    private fun findList(view: View): RecyclerView = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).map { view.getChildAt(it) }
            .firstNotNullOf { runCatching { findList(it) }.getOrNull() }
        else -> throw NoSuchElementException()
    }

    @Test
    fun replyWithStoryPutsTheRepliedStoryOnTheNewOne() {
        val archive = openArchive()
        val viewer = openViewer(archive, 5)
        // This button starts the camera with the viewed story as parent, not the text reply
        // dialog.
        viewer.storyView.storyReplyButton.performClick()
        val camera = startNext(archive) as CameraActivity
        // The reply sticker appears only after the camera has started, so the test waits with the
        // looper advancing.
        waitIdling { camera.getStickers().isNotEmpty() }
        val sticker = camera.getStickers().single() as ReplyImageViewSticker
        assertEquals("Anna Meyer", sticker.authorName)
        assertEquals(5, camera.getCameraParams().getParentStory()!!.getStoryEntry().id)
    }

    /** Encodes a missing file; gives how many times the encode failed and finished. */
    private fun failuresAndFinishes(parameters: CameraVideoEncoder.Parameters): Pair<Int, Int> {
        var failed = 0
        var finished = 0
        // Only the two counted callbacks are overridden; the others keep the no-op listener's
        // behaviour.
        CameraVideoEncoder.encode(parameters, object : CameraVideoEncoder.NoopEncodeListener() {
            override fun onFailed(e: Exception) {
                failed++
            }

            override fun onFinished(time: Long, file: File?) {
                finished++
            }
        })
        // After the first failure, a 300 ms pause and a drained main looper give a second failure
        // or a finish time to arrive before the counts are returned.
        waitUntil { failed > 0 }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        return failed to finished
    }

    @Test
    fun failedTrimEndsTheEncodeOnceWithoutFinishing() {
        val parameters = CameraVideoEncoder.Parameters(File("missing.mp4")).setSize(720, 1280)
        // The only difference from the next test is this 3000 ms end time.
        parameters.setEndMs(3000)
        val (failed, finished) = failuresAndFinishes(parameters)
        assertEquals(1, failed)
        assertEquals(0, finished)
    }

    @Test
    fun failedEncodeEndsOnceWithoutFinishing() {
        val (failed, finished) = failuresAndFinishes(CameraVideoEncoder.Parameters(File("missing.mp4")).setSize(720, 1280))
        assertEquals(1, failed)
        assertEquals(0, finished)
    }

    @Test
    fun cancelWhileTheEncoderIsSetUpIsReportedAndNothingFinishes() {
        var cancelled = 0
        var finished = 0
        // Unlike missing.mp4 in the failure tests, this source exists and holds 1000 bytes.
        val source = File(RuntimeEnvironment.getApplication().cacheDir, "clip.mp4").apply { writeBytes(ByteArray(1000)) }
        // Set once encode returns. getLayerIds spins until then, so it must run off the test
        // thread or the test would hang.
        val session = AtomicReference<CameraVideoEncoder.EncodeSession>()
        // The user cancels while the encoder is being set up, after the encode has started.
        val parameters = object : CameraVideoEncoder.Parameters(source) {
            // Called during encoder setup. It waits for the session, cancels it from inside setup
            // and reports no layers.
            override fun getLayerIds(): IntArray? {
                while (session.get() == null) Thread.sleep(1)
                session.get().cancel()
                return null
            }
        }
        session.set(CameraVideoEncoder.encode(parameters.setSize(720, 1280), object : CameraVideoEncoder.NoopEncodeListener() {
            override fun onCancel() {
                cancelled++
            }

            override fun onFinished(time: Long, file: File?) {
                finished++
            }
        }))
        // The wait ends on either callback, so a finish instead of a cancel is also caught and
        // then fails the checks below.
        waitUntil { cancelled + finished > 0 }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, cancelled)
        assertEquals(0, finished)
    }
}
