/*
 * Shows a floating edit menu (cut, copy, select all, paste) for an EditText as a separate
 * application window added through WindowManager, placed just above the anchor's top edge.
 * showContextMenuForChild selects the word under the touch, builds the menu view and registers
 * this delegate as a global layout listener on it, so onGlobalLayout can move the window when the
 * anchor moves, and then adds the window. The anchor is held weakly, and menuView is reassigned on
 * each show. dismissMenu removes both the layout listener and the window, and is reached from item
 * clicks, outside touches, detachment and edits in the menu's proxy EditText, which
 * TextSyncWatcher copies back to the anchor.
 */
package com.vk.photoviewer

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.PixelFormat
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import java.lang.ref.WeakReference

internal class ContextMenuDelegate(private val context: Context): ContextMenuListener, ViewTreeObserver.OnGlobalLayoutListener {

    private val windowManager = context.getWindowManager()
    /**
     * Held weakly so the delegate does not keep the anchor alive; it starts empty, so
     * onGlobalLayout returns at once until a menu is shown.
     */
    private var anchorRef = WeakReference<View>(null)
    /**
     * Set only by showContextMenuForChild; onGlobalLayout and TextSyncWatcher read it, and reading
     * it before the first show throws UninitializedPropertyAccessException.
     */
    private lateinit var menuView: ViewGroup

    override fun onGlobalLayout() {
        val view = anchorRef.get() ?: return
        val params = menuView.layoutParams as WindowManager.LayoutParams
        val oldY = params.y
        // Uses the same formula as createLayoutParams: the top of the anchor's location rect minus
        // 52 dp plus its top padding. For example, with density 2, top 400 and padding 10, the
        // result is 400 - 104 + 10 = 306.
        params.y = view.getLocationRect().top - dpToPx(52) + view.paddingTop
        // Layout callbacks can still arrive after the window was removed, and updating a detached
        // view would fail. An update lays the window out again, so only a moved anchor updates it.
        if (menuView.isAttachedToWindow && params.y != oldY) {
            windowManager.updateViewLayout(menuView, params)
        }
    }

    override fun showContextMenuForChild(originalView: View, x: Float, y: Float): Boolean {
        // Only EditText anchors get a menu; returning false leaves the request unhandled for other
        // handling.
        if (originalView !is EditText) {
            return false
        }

        anchorRef = WeakReference(originalView)
        // The word is selected before buildMenuItems runs, so the new selection decides whether
        // cut and copy are offered.
        selectWordAt(originalView, x, y)
        originalView.requestFocus()
        menuView = buildMenuView(
            originalView = originalView,
            items = buildMenuItems(originalView),
            onClick = { window, item ->
                when (item) {
                    android.R.string.paste -> {
                        pasteClipboard(originalView)
                        dismissMenu(window)
                    }
                    android.R.string.copy -> {
                        copySelection(originalView)
                        dismissMenu(window)
                    }
                    android.R.string.cut -> {
                        cutSelection(originalView)
                        dismissMenu(window)
                    }
                    android.R.string.selectAll -> {
                        selectAll(originalView)
                        dismissMenu(window)
                        // Reopens the menu with the same coordinates. selectWordAt then returns
                        // early because the whole text is selected, and buildMenuItems no longer
                        // offers select all.
                        showContextMenuForChild(originalView, x, y)
                    }
                }
            }
        )
        // Registered on the menu's own view tree, so each layout pass of the menu re-reads the
        // anchor's position.
        menuView.viewTreeObserver.addOnGlobalLayoutListener(this)
        // A touch outside the menu window (FLAG_WATCH_OUTSIDE_TOUCH) closes it.
        menuView.setOnTouchListener { _, event -> if (event.action == MotionEvent.ACTION_OUTSIDE) dismissMenu(menuView); false }
        menuView.onDetached { dismissMenu(menuView) }
        menuView.requestFocus()
        // The initial position comes from the anchor at this moment; later moves are handled by
        // onGlobalLayout.
        windowManager.addView(menuView, createLayoutParams(originalView))
        return true
    }

    /**
     * FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows behind it, while
     * FLAG_WATCH_OUTSIDE_TOUCH still delivers ACTION_OUTSIDE to the menu so it can close.
     */
    private fun createLayoutParams(anchor: View): WindowManager.LayoutParams =
        WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            PixelFormat.RGBA_8888
        ).also {
            // Leaves the soft keyboard's visibility as it is when this window appears.
            it.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
            // With TOP|START gravity, x and y are offsets from the top-left corner, so x is a
            // fixed 8 dp inset.
            it.gravity = Gravity.TOP or Gravity.START
            it.x = dpToPx(8)
            it.y = anchor.getLocationRect().top - dpToPx(52) + anchor.paddingTop

        }

    /**
     * Deletes the selected range, inserts the text at the selection start, and then sets the
     * cursor, capped at the text length.
     */
    private fun pasteClipboard(originalView: EditText) {
        val text = getEmptyText()
        originalView.text.removeRange(originalView.selectionStart, originalView.selectionEnd)
        originalView.text.insert(originalView.selectionStart, text)
        originalView.setSelection(
            Math.min(
                originalView.selectionStart + text.length - 1,
                originalView.text.length
            )
        )
    }

    // Text offered for pasting; always empty, so the paste item is never shown.
    private fun getEmptyText(): CharSequence {
        return ""
    }

    private fun selectAll(originalView: EditText) {
        originalView.setSelection(0, originalView.text.length)
    }

    /**
     * Copy must run first, because the delete empties the range that copySelection reads.
     */
    private fun cutSelection(originalView: EditText) {
        copySelection(originalView)
        originalView.text.delete(originalView.selectionStart, originalView.selectionEnd)
    }

    /**
     * Returns without change when the whole text is already selected (this includes empty text
     * with no selection) or when either coordinate is negative. Words split on spaces only. For
     * example, in "foo bar" at offset 5, lastIndexOf gives 3, so the start is 4; indexOf gives -1,
     * so the end is 7, and "bar" is selected.
     */
    private fun selectWordAt(editText: EditText, horizontal: Float, vertical: Float) {
        if (editText.selectionEnd - editText.selectionStart == editText.text.length
            || horizontal < 0 || vertical < 0
        ) {
            return
        }
        val position = editText.getOffsetForPosition(horizontal, vertical)
        val text = editText.text.toString()
        // With no space before the offset, lastIndexOf returns -1, so the word starts at 0.
        val wordStart = Math.max(0, text.lastIndexOf(" ", position) + 1)
        val wordEnd = text.indexOf(" ", position).takeIf { it >= 0 } ?: text.length
        editText.setSelection(wordStart, wordEnd)
    }

    private fun copySelection(editText: EditText) {
        val text = editText.text.subSequence(editText.selectionStart, editText.selectionEnd)
        // The selected text serves as both the clip label and its content.
        getClipboardManager(context).setPrimaryClip(ClipData.newPlainText(text, text))
    }

    private fun dpToPx(value: Int): Int {
        // toInt truncates; for example, a density of 2.625 times 52 gives 136.5, which becomes
        // 136.
        return (context.resources.displayMetrics.density * value).toInt()
    }

    private fun getClipboardManager(context: Context): ClipboardManager {
        return context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    private fun Context.getLayoutInflater(): LayoutInflater {
        return getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    private fun Context.getWindowManager(): WindowManager {
        return getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /**
     * The root is inflated with no parent, so its window layout params come only from addView. The
     * proxy EditText receives a copy of the anchor's text and selection. Each item becomes a
     * TextView in menu_container whose click hands the root view and the item's resource id to
     * onClick.
     */
    private fun buildMenuView(
        originalView: EditText,
        items: List<Pair<Int, String>>,
        onClick: (View, Int) -> Unit
    ): ViewGroup {
        val layoutInflater = context.getLayoutInflater()
        val rootView = layoutInflater.inflate(
            R.layout.photo_viewer_context_menu_layout,
            null,
            false
        ) as ViewGroup
        val container = rootView.findViewById<ViewGroup>(R.id.menu_container)
        val menuEditText = rootView.findViewById<EditText>(R.id.proxy_edit_text)
        menuEditText.setText(originalView.text)
        menuEditText.setSelection(originalView.selectionStart, originalView.selectionEnd)
        // The watcher is attached after setText and setSelection, so the initial copy does not
        // trigger a sync or a dismiss.
        menuEditText.addTextChangedListener(TextSyncWatcher(menuEditText, this, originalView))

        items.forEach { item ->
            val text = layoutInflater
                .inflate(
                    R.layout.photo_viewer_context_item,
                    container,
                    false
                ) as TextView
            text.text = item.second
            text.setOnClickListener(MenuItemClickListener(item, layoutInflater, container, onClick, rootView))
            container.addView(text)
        }
        return rootView
    }

    /**
     * Items are added in the order cut, copy, paste, select all. For example, text of length 7
     * with selection 4..7 gives cut, copy and select all.
     */
    private fun buildMenuItems(editText: TextView): List<Pair<Int, String>> {
        val items = mutableListOf<Pair<Int, String>>()
        val selectedLength = editText.selectionEnd - editText.selectionStart

        if (selectedLength > 0) {
            items.add(createMenuItem(android.R.string.cut))
            items.add(createMenuItem(android.R.string.copy))
        }

        if (getEmptyText().isNotEmpty()) {
            items.add(createMenuItem(android.R.string.paste))
        }

        if (editText.text.isNotEmpty() && selectedLength < editText.text.length) {
            items.add(createMenuItem(android.R.string.selectAll))
        }
        return items
    }

    private fun createMenuItem(@StringRes labelRes: Int): Pair<Int, String> {
        // The resource id is what onClick's when matches on; the string is the visible label.
        return labelRes to context.getString(labelRes)
    }

    /**
     * The attachment check turns repeated calls, such as an outside touch followed by detachment,
     * into no-ops instead of removing a window that is already gone.
     */
    private fun dismissMenu(view: View) {
        if (view.isAttachedToWindow) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            windowManager.removeView(view)
        }
    }

    private class MenuItemClickListener(
        private val item: Pair<Int, String>,
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        private val onClick: (View, Int) -> Unit,
        private val menuView: ViewGroup
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Passes the menu root rather than the clicked item, so dismissMenu removes the whole
            // window.
            onClick.invoke(menuView, item.first)
        }

    }

    private class TextSyncWatcher(
        private val delegate: EditText,
        private val menuDelegate: ContextMenuDelegate,
        private val originalView: EditText,
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        /**
         * Any change in the proxy copies its full text to the anchor and then closes the menu, so
         * a single edit ends it.
         */
        override fun afterTextChanged(s: Editable?) {
            originalView.setText(s)
            // The selection is set after setText, which replaces the anchor's text and its
            // previous selection.
            originalView.setSelection(delegate.selectionStart, delegate.selectionEnd)
            menuDelegate.dismissMenu(menuDelegate.menuView)
        }

    }
}
