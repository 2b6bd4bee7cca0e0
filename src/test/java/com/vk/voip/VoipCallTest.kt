/*
 * Places calls through the in-app call flow against a local API server and plays the peer, user 2.
 * It reads the signalling queue the server keeps for that user and posts messages with that user's
 * token. Each test starts a call, builds the call screen from the next started activity, and
 * checks the screen's texts, the shared engine's state, and the offer, answer and hangup payloads.
 * tearDown hangs up so no call carries over into the next test.
 */
package com.vk.voip

import androidx.fragment.app.FragmentActivity
import apiserver.ApiServer
import com.dalsaza.lite.click
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.texts
import com.dalsaza.lite.waitUntil
import com.vk.dto.user.UserProfile
import com.vk.voip.engine.CallEngine
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class VoipCallTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() {
        VoipWrapper.hangup()
        server.stop()
    }

    /** What user 2's client sends to user 1. */
    private fun sendAsPeer(payload: JSONObject) {
        // The payload travels URL-encoded as a query parameter, sent with user 2's token to peer
        // 1.
        URL("${server.url}/method/voip.sendMessage?access_token=token-user-2&peer_id=1&payload=" +
            URLEncoder.encode(payload.toString(), "UTF-8")).readText()
    }

    private fun peerQueue(): JSONArray = synchronized(server.state()) {
        // An empty array stands for a user who has no queued messages yet.
        server.state().getJSONObject("voip_queues").optJSONArray("2") ?: JSONArray()
    }

    private fun startedScreen(): FragmentActivity {
        // Takes the intent that starting the call fired and builds the wrapper activity from it,
        // so each test gets the screen it just opened.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(com.dalsaza.lite.FragmentWrapperActivity::class.java, intent).setup().get()
    }

    @Test
    fun aCallFromAProfileReachesTheCallScreenAndTheEngine() {
        val ben = UserProfile().apply { uid = 2; fullName = "Ben Carter" }
        VoipViewModel.startCall(ben, "profile", false, null, "")
        val screen = startedScreen()
        assertEquals(listOf("Ben Carter", "Calling…"), screen.texts().take(2))
        waitUntil { peerQueue().length() == 1 }
        // Each queued entry carries its payload as a JSON string, so it is parsed a second time
        // here.
        val offer = JSONObject(peerQueue().getJSONObject(0).getString("payload"))
        assertEquals("offer", offer.getString("type"))
        assertEquals(CallEngine.State.CALLING, VoipWrapper.engine.state)

        // Answers with the offer's own call_id and audio off, which the screen reports as the
        // peer's microphone being off.
        sendAsPeer(JSONObject().put("type", "answer").put("call_id", offer.getInt("call_id")).put("audio", false))
        waitUntil { "Connected, microphone off on their side" in screen.texts() }

        // The security sheet's confirm opens the chat with the peer.
        screen.click("Call security")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val sheet = screen.supportFragmentManager.findFragmentByTag("security")!!
        // Walks the sheet's view tree depth first and collects every Button in it.
        fun buttons(v: android.view.View): List<android.widget.Button> = when (v) {
            is android.widget.Button -> listOf(v)
            is android.view.ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
            else -> emptyList()
        }
        buttons(sheet.requireView()).first { it.text == "Open chat" }.performClick()
        val chat = shadowOf(screen).nextStartedActivity
        assertEquals(com.vk.common.links.ChatFragment::class.java.name, chat.getStringExtra("fragment"))
        assertEquals(2, chat.getBundleExtra("args")!!.getInt(com.vk.common.links.ChatFragment.KEY_UID))

        screen.click("Hang up")
        // The hangup must be the peer's second queued message, after the offer.
        waitUntil { screen.isFinishing && peerQueue().length() == 2 }
        assertEquals("hangup", JSONObject(peerQueue().getJSONObject(1).getString("payload")).getString("type"))
    }

    @Test
    fun aCallToAnUnknownUserEndsOnItsScreen() {
        // uid 999 has no account on the server, so the call ends by itself.
        VoipViewModel.startCall(UserProfile().apply { uid = 999 }, "profile", false, null, "")
        val screen = startedScreen()
        waitUntil { screen.isFinishing }
        assertEquals("Call ended", screen.texts()[1])
    }

    @Test
    fun aCallHungUpBeforeItsAllocationEndsAndPlacesNoCall() {
        // The server answers nothing while the test holds its state, so the allocation lands after the tap.
        val screen = synchronized(server.state()) {
            VoipViewModel.startCall(UserProfile().apply { uid = 2; fullName = "Ben Carter" }, "profile", false, null, "")
            startedScreen().also { it.click("Hang up") }
        }
        // next_call_id above 1 shows the server has allocated the call, which arrived after the
        // hang-up.
        waitUntil { screen.isFinishing && synchronized(server.state()) { server.state().getJSONObject("voip").getInt("next_call_id") } > 1 }
        assertEquals("Call ended", screen.texts()[1])
        // Gives any late callback time to arrive and runs the main looper, then checks that no
        // offer ever reached the peer.
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0, peerQueue().length())
    }
}
