/*
 * Runs by hand: boots the app against the local API server and prints what each screen shows, one
 * side-menu entry after another.
 */
package com.dalsaza.lite

import android.os.Looper
import android.widget.ListView
import apiserver.ApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the API server's stand-in on the
 * port the app's API host setting names by default, starts the app from its launcher activity,
 * and prints what the main screen and each screen of its side menu show.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = ApiServer.start(ApiServer.DEFAULT_PORT)
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            main.openMenu()
            shadowOf(Looper.getMainLooper()).idle()
            println("Main screen: ${main.texts()}")
            val menu = main.findViewById<ListView>(R.id.menu_list)
            println("Side menu: ${(0 until menu.adapter.count).map { menu.adapter.getItem(it) }}")
            for (position in 0 until menu.adapter.count) {
                menu.performItemClick(menu.getChildAt(position), position, position.toLong())
                // Each entry starts a new activity; startNext builds it from the main screen's
                // last start.
                val screen = startNext(main)
                // Gives requests answered on server threads time to land before the main looper is
                // drained.
                Thread.sleep(500)
                shadowOf(Looper.getMainLooper()).idle()
                println("${menu.adapter.getItem(position)}: ${screen.texts()}")
            }
        } finally {
            server.stop()
        }
    }
}
