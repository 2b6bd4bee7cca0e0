package com.vk.api.base

import apiserver.ApiServer
import com.dalsaza.lite.startApiServer
import com.vk.api.notifications.NotificationsGetGroupSettings
import com.vk.api.sdk.exceptions.VKApiExecutionException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiRequestTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun failure(request: ApiRequest<*>): VKApiExecutionException {
        try {
            request.execSync()
        } catch (e: VKApiExecutionException) {
            return e
        }
        fail("the request did not fail")
        throw AssertionError()
    }

    @Test
    fun parsesResponseAndTurnsServerErrorIntoItsCode() {
        val sections = NotificationsGetGroupSettings(1001).execSync()
        assertEquals(listOf("Posts", "Events", "Other"), sections.map { it.title })
        assertEquals(null, sections[2].items)

        val error = failure(NotificationsGetGroupSettings(9999))
        assertEquals(100, error.code)
        assertTrue(error.a(100))
        assertFalse(error.m())
    }

    @Test
    fun unreachableServerIsNetworkError() {
        server.stop()
        assertTrue(failure(NotificationsGetGroupSettings(1001)).m())
    }
}
