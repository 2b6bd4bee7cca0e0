package com.dalsaza.lite.fragments

import apiserver.ApiServer
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.texts
import com.dalsaza.lite.waitUntil
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun mainScreenShowsOwnProfileWithCounters() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { "2 friends" in main.texts() }
        val texts = main.texts()
        assertTrue(texts.toString(), "Anna Meyer" in texts)
        assertTrue(texts.toString(), "1 follower" in texts)
    }
}
