/*
 * Calls CommunityProfileLoader.load for one community against a local API server and checks the
 * single merged profile. load subscribes, stores the emitted profile and waits until it is set, so
 * it returns only after an emission. The second test corrupts one section in the server state to
 * show that the other sections still arrive.
 */
package com.vk.profile

import apiserver.ApiServer
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.waitUntil
import com.vk.profile.data.d.CommunityProfileLoader
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommunityProfileLoaderTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Only the first emitted value matters to callers, and the subscription is never disposed.
     */
    private fun load(): ExtendedCommunityProfile {
        var profile: ExtendedCommunityProfile? = null
        CommunityProfileLoader.load(1001).subscribe { profile = it }
        waitUntil { profile != null }
        return profile!!
    }

    @Test
    fun mergesEverySectionIntoOneProfile() {
        val p = load()
        assertEquals("City Cycling Club", p.name)
        assertEquals(listOf("Club rides"), p.photos!!.map { it.title })
        assertEquals(1, p.photosCounter)
        assertEquals("Race finish", p.videos!![0].title)
        assertEquals("Downhill", p.audios!![0].title)
        assertEquals("Ride mix", p.playlists!![0].title)
        assertEquals("Route ideas", p.topics!![0].title)
        assertEquals("Club jersey", p.goods!![0].title)
        assertEquals("Choosing a first road bike", p.articles!![0].title)
        assertEquals("Riverside Book Circle", p.groups!![0].name)
        assertEquals("Season 2026", p.narratives!![0].title)
        assertEquals("Ride planning", p.groupChats!![0].title)
    }

    @Test
    fun failedSectionKeepsTheOthers() {
        // A goods entry whose owner_id is a string breaks only that section. goods ends up null
        // while videos still load.
        synchronized(server.state()) {
            server.state().put("goods", JSONArray().put(JSONObject().put("owner_id", "broken")))
        }
        val p = load()
        assertNull(p.goods)
        assertEquals("Race finish", p.videos!![0].title)
    }
}
