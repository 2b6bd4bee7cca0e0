/*
 * Helpers for Robolectric tests that drive the app against a local API server. They start the
 * server, pump the main looper until a condition holds, launch the activity another one started
 * and route its result back, and read or tap views by their shown text. Activities started for a
 * result are kept in a map so returnResult can find their caller.
 */
package com.dalsaza.lite

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import apiserver.ApiServer
import com.dalsaza.lite.auth.VKAccountManager
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the API server's stand-in and points the app's API host setting at it. */
fun startApiServer(): ApiServer {
    // Port 0 lets the server take any free port, so the host setting must be written with its
    // actual url.
    val server = ApiServer.start(0)
    // commit writes synchronously, so the app sees the host as soon as this returns.
    RuntimeEnvironment.getApplication()
        .getSharedPreferences(VKAccountManager.SETTINGS, Context.MODE_PRIVATE)
        .edit().putString("api_host", server.url).commit()
    return server
}

/** Runs the main looper until the condition holds, while requests answer on other threads. */
fun waitUntil(condition: () -> Boolean) {
    // Waits up to 20 seconds. Between polls the main looper runs its queued work, and the thread
    // sleeps 10 ms so server threads can answer.
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not met in time")
}

private val requestCodes = HashMap<Activity, Pair<Activity, Int>>()

/** Starts the activity the given one started last, as the system would. */
fun startNext(from: Activity): Activity {
    val forResult = shadowOf(from).nextStartedActivityForResult
    val intent: Intent = shadowOf(from).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
    val started = Robolectric.buildActivity(activityClass, intent).setup().get()
    // Only starts that asked for a result are remembered, keyed by the new activity, so
    // returnResult knows the caller and the request code.
    if (forResult != null) requestCodes[started] = from to forResult.requestCode
    return started
}

/** Hands the result of a finished activity back to the one that started it for that result. */
fun Activity.returnResult() {
    // Throws if this activity was not started for a result through startNext, or if its result was
    // already returned.
    val (caller, requestCode) = requestCodes.remove(this)!!
    shadowOf(caller).callOnActivityResult(requestCode, shadowOf(this).resultCode, shadowOf(this).resultIntent)
}

/** Every text the view tree shows. */
fun texts(view: View): List<String> = when {
    // A hidden view hides the text of all its descendants too.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.texts() = texts(window.decorView)

fun Activity.viewWithText(text: String) = viewWithText(window.decorView, text)

fun viewWithText(root: View, text: String): View {
    // Searches depth-first; the first match wins.
    fun find(view: View): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    return find(root) ?: throw AssertionError("no view shows \"$text\" in ${texts(root)}")
}

/** Taps the view showing the text, or the nearest parent that takes taps. */
fun Activity.click(text: String) {
    var view = viewWithText(text)
    // Some ancestor must take clicks, or the climb leaves the view tree and the cast fails.
    while (!view.hasOnClickListeners()) view = view.parent as View
    view.performClick()
}

/** Starts the app at its main screen and taps the side-menu entry with this title; gives the main screen. */
fun tapMenuEntry(title: String): Activity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val menu = main.findViewById<android.widget.ListView>(R.id.menu_list)
    // Assumes each entry's child view sits at its adapter position, as in an unscrolled list;
    // first throws if no entry has the title.
    val position = (0 until menu.adapter.count).first { menu.adapter.getItem(it) == title }
    menu.performItemClick(menu.getChildAt(position), position, position.toLong())
    return main
}
