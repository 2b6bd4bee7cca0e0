/*
 * A comment input bar that inflates its own layout and reports sending, every text change and
 * author-picking taps to a single Listener. The owning screen drives it from outside: setMention
 * starts a reply and expands the bar, replaceTypedMention completes an '@' being typed, dismiss
 * collapses it, and reset or clearInput empty it. Until a listener is set, taps and typing go
 * nowhere.
 */
package com.vk.wall.replybar

import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R

/**
 * The bar for writing a comment: who it replies to and who it is sent as, the text, and the send
 * and "as community" actions. Expanded while a reply is being written.
 */
class ReplyBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface Listener {
        fun onSend(text: String)
        fun onTextChanged(text: String)
        fun onPickAuthor()
    }

    private val label: TextView
    private val input: EditText
    /**
     * Set only by setMention and cleared only by dismiss; isExpanded reports it.
     */
    private var expanded = false
    /**
     * Holds whatever setMode was given; reset puts it back to 0.
     */
    private var mode = 0
    var listener: Listener? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.reply_bar, this, true)
        label = findViewById(R.id.reply_bar_label)
        input = findViewById(R.id.reply_bar_input)
        // The sent text is trimmed at both ends, so "  hi " arrives as "hi". Blank input still
        // reaches onSend.
        findViewById<View>(R.id.reply_bar_send).setOnClickListener { listener?.onSend(input.text.toString().trim()) }
        findViewById<View>(R.id.reply_bar_author).setOnClickListener { listener?.onPickAuthor() }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Runs after every edit, including this class's own setText calls, so text set
                // from code also reaches the listener.
                listener?.onTextChanged(s.toString())
            }
        })
    }

    val text get() = input.text.toString()

    /** Starts a reply to the owner's comment: the mention goes first in the text. */
    fun setMention(ownerId: Int, name: String) {
        // Replaces the whole input with the mention, dropping any draft, and moves the cursor
        // after it.
        input.setText(context.getString(R.string.reply_mention, ownerId, name))
        input.setSelection(input.length())
        label.text = context.getString(R.string.reply_to, name)
        label.visibility = View.VISIBLE
        expanded = true
    }

    /** Puts the text in place of the last "@name" being typed. */
    fun replaceTypedMention(mention: String) {
        val text = input.text.toString()
        val at = text.lastIndexOf('@')
        // Everything from the last '@' on is replaced: "hi @an" becomes "hi " plus the mention,
        // and with no '@' the mention is appended.
        input.setText(if (at < 0) text + mention else text.substring(0, at) + mention)
        input.setSelection(input.length())
    }

    fun setAuthor(name: String?) {
        // A null name shows the community label, which is how the comments screen starts the bar.
        findViewById<TextView>(R.id.reply_bar_author).text = name?.let { context.getString(R.string.reply_as, it) }
            ?: context.getString(R.string.reply_as_community)
    }

    fun isExpanded() = expanded

    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun releaseFocus() = input.clearFocus()

    fun requestInputFocus() {
        input.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(input, 0)
    }

    fun hide() {
        visibility = View.GONE
    }

    /**
     * Collapses the bar without clearing its text or mode.
     */
    fun dismiss() {
        expanded = false
        label.visibility = View.GONE
        input.clearFocus()
    }

    /**
     * Clears text and mode but leaves the expanded flag and the label as they are.
     */
    fun reset() {
        input.setText("")
        mode = 0
    }

    fun clearInput() = input.setText("")

    /**
     * An empty input saves nothing, so callers get null rather than an empty bundle; otherwise the
     * text is stored under "text".
     */
    fun saveState(): Bundle? = if (input.length() == 0) null else Bundle().apply { putString("text", text) }

    fun getBarHeight() = height

    fun requestKeyboard(receiver: ResultReceiver) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0, receiver)
    }

    fun runAfterLayout(action: () -> Unit) {
        // The action is queued on the view rather than run at once, so it runs after the work
        // already pending on the main thread.
        post { action() }
    }
}
