/*
 * Shows PhotoViewer with one file photo whose overlay is an EditText, long-presses the field, and
 * uses the floating text menu to copy a word. The menu lives in a window of its own. menuWindow
 * therefore searches every root view known to WindowManagerGlobal for the menu container, and
 * finds nothing once the menu has closed.
 */
package com.vk.photoviewer

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import com.dalsaza.lite.texts
import com.dalsaza.lite.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhotoViewerTextMenuTest {
    /**
     * Returns the first root view that contains R.id.menu_container, or null if none does.
     */
    private fun menuWindow(): View? = WindowManagerGlobal.getInstance().let { wm ->
        wm.viewRootNames.map { wm.getRootView(it) }.firstOrNull { it.findViewById<View>(R.id.menu_container) != null }
    }

    @Test
    fun longPressOnOverlayFieldOpensTextMenuThatCopiesTheWord() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val field = EditText(activity).apply { setText("ab cd") }
        val photo = object : PhotoViewer.ImageMediaItem {
            override fun getSource() = "file:///sdcard/DCIM/p1.jpg"
        }
        PhotoViewer(0, listOf(photo), activity, object : PhotoViewer.ViewerDelegate {
            override fun createOverlay(container: ViewGroup) = field
        }).show()
        // The press point is mapped to a character through the text layout, so the field must be
        // attached, measured and laid out before the long press.
        waitUntil { field.isAttachedToWindow && field.width > 0 && field.layout != null }
        // At the field's right end: the last word is selected.
        field.performLongClick(field.width - 1f, field.height / 2f)

        waitUntil { menuWindow()?.let { "Copy" in texts(it) } == true }
        // Entries appear in this order, so child index 1 is Copy; changing the order changes what
        // the next click does.
        assertEquals(listOf("Cut", "Copy", "Select all"), texts(menuWindow()!!.findViewById(R.id.menu_container)))
        val copy = (menuWindow()!!.findViewById<ViewGroup>(R.id.menu_container)).getChildAt(1)
        copy.performClick()
        waitUntil { menuWindow() == null }
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text is just the selected last word of "ab cd".
        assertEquals("cd", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
