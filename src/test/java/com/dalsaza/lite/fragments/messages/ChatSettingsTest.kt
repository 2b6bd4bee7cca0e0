/*
 * Exercises chat settings: renaming the chat, setting its photo from the camera and from the
 * gallery, and inviting a member with or without message history. Every test reaches the settings
 * through Chats and waits for the member list to load. It then acts through views, the toolbar
 * menu, started child activities or dialogs. Finally it reads the server's JSON for chat 1 to
 * confirm the change was stored. Child screens are the activities the settings screen launched,
 * and returnResult passes their results back.
 */
package com.dalsaza.lite.fragments.messages

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import apiserver.ApiServer
import com.dalsaza.lite.R
import com.dalsaza.lite.click
import com.dalsaza.lite.returnResult
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.tapMenuEntry
import com.dalsaza.lite.texts
import com.dalsaza.lite.viewWithText
import com.dalsaza.lite.waitUntil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChatSettingsTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Reads the chat list while holding the state's monitor. first throws NoSuchElementException
     * if no chat has the id.
     */
    private fun chat(id: Int): JSONObject = synchronized(server.state()) {
        val chats = server.state().getJSONArray("im_chats")
        (0 until chats.length()).map { chats.getJSONObject(it) }.first { it.getInt("id") == id }
    }

    /** Side menu → Chats → the chat's settings, loaded. */
    private fun openSettings(title: String): Activity {
        val chats = startNext(tapMenuEntry("Chats"))
        waitUntil { title in chats.texts() }
        chats.click(title)
        // The texts are joined so the check passes even when the name is part of a longer text.
        return startNext(chats).also { settings -> waitUntil { "Anna Meyer" in settings.texts().joinToString("\n") } }
    }

    @Test
    fun renamedChatReadsBackAndOpensUnderTheNewName() {
        val settings = openSettings("Weekend trip")
        val toolbar = settings.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Chat settings", toolbar.title)
        val title = settings.viewWithText("Weekend trip") as EditText
        title.setText("Ski weekend")
        // Editing the title shows the save action as the only menu item. After the save, the menu
        // empties, and the wait below checks this together with the title stored on the server.
        assertEquals(1, toolbar.menu.size())
        toolbar.menu.performIdentifierAction(R.id.save, 0)
        waitUntil { chat(1).getString("title") == "Ski weekend" && toolbar.menu.size() == 0 }

        // Opening the chat confirms that the new title is used outside the settings screen too.
        settings.click("Open chat")
        val dialog = startNext(settings)
        assertTrue("Ski weekend" in dialog.texts())
    }

    @Test
    fun avatarFromCameraAndFromGalleryGoesToTheServer() {
        // Both permissions are granted before the settings open, because the camera and gallery
        // actions below depend on them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val settings = openSettings("Weekend trip")
        assertTrue("No photo" in settings.texts())
        settings.click("Take photo")
        val camera = shadowOf(settings).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The test plays the camera app: it writes three bytes to the file named by EXTRA_OUTPUT,
        // then reports RESULT_OK.
        File(output.path!!).writeBytes(byteArrayOf(1, 2, 3))
        shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("output", output))
        // The server stores the photo as Base64 with NO_WRAP, so the expected value is encoded the
        // same way. The status text must also have changed to "Photo set".
        waitUntil { chat(1).getString("photo") == Base64.encodeToString(byteArrayOf(1, 2, 3), Base64.NO_WRAP) && "Photo set" in settings.texts() }

        settings.click("Choose from gallery")
        val picker = startNext(settings)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(4, 5)) }
        // The gallery picker answers with a file path in the "file" extra. finish and returnResult
        // then deliver that result to the settings screen.
        picker.setResult(Activity.RESULT_OK, Intent().putExtra("file", file.path))
        picker.finish()
        picker.returnResult()
        waitUntil { chat(1).getString("photo") == Base64.encodeToString(byteArrayOf(4, 5), Base64.NO_WRAP) }
    }

    private fun inviteClara(): Activity {
        val settings = openSettings("Weekend trip")
        settings.click("Add members")
        val picker = startNext(settings)
        waitUntil { "Clara Novak" in picker.texts() }
        // Ben Carter is already a member and arrives checked. Tapping Clara Novak adds her to the
        // selection.
        assertTrue((picker.viewWithText("Ben Carter") as CheckBox).isChecked)
        picker.viewWithText("Clara Novak").performClick()
        picker.click("Done")
        picker.returnResult()
        return settings
    }

    @Test
    fun withoutSharingFeatureFriendJoinsAtOnceWithNoHistory() {
        // Turning this toggle off skips the history question. Clara, user 3 here, is then added at
        // once with 0 visible messages.
        RuntimeEnvironment.getApplication().getSharedPreferences("toggles", 0).edit()
            .putBoolean("feature_feature_share_msgs_on_invite", false).commit()
        val settings = inviteClara()
        waitUntil { "Clara Novak" in settings.texts().joinToString("\n") }
        assertEquals(0, chat(1).getJSONObject("visible_messages").getInt("3"))
    }

    @Test
    fun invitedFriendJoinsWithTheChosenHistory() {
        val settings = inviteClara()
        // With the toggle left at its default, the invite asks about history first. The positive
        // button adds her with 250 visible messages.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(confirm.isShowing)
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { "Clara Novak" in settings.texts().joinToString("\n") }
        assertEquals("[1,2,3]", chat(1).getJSONArray("users").toString())
        assertEquals(250, chat(1).getJSONObject("visible_messages").getInt("3"))
    }

    @Test
    fun cancellingTheHistoryStillAddsTheFriendWithNone() {
        val settings = inviteClara()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { "Clara Novak" in settings.texts().joinToString("\n") }
        assertEquals("[1,2,3]", chat(1).getJSONArray("users").toString())
        // Dismissing the history question with the negative button still adds user 3, but with no
        // visible messages.
        assertEquals(0, chat(1).getJSONObject("visible_messages").getInt("3"))
    }
}
