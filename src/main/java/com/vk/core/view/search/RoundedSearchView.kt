package com.vk.core.view.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import io.reactivex.Observable

/** A search field with a voice button (shown when voice typing is there) and a search action. */
class RoundedSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val editText = EditText(context).apply {
        setHint(R.string.story_geo_search_hint)
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        inputType = EditorInfo.TYPE_CLASS_TEXT
    }
    private val voiceButton = TextView(context).apply { setText(R.string.story_reply_voice) }
    private var voiceAvailable = false
    private var voiceAction: (() -> Unit)? = null

    init {
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(voiceButton)
        voiceButton.setOnClickListener { voiceAction?.invoke() }
        updateVoice()
    }

    fun setVoiceIsAvailable(available: Boolean) {
        voiceAvailable = available
        updateVoice()
    }

    /** The voice button's action; none hides the button. */
    fun setEditMode(voiceAction: (() -> Unit)?) {
        this.voiceAction = voiceAction
        updateVoice()
    }

    private fun updateVoice() {
        voiceButton.visibility = if (voiceAvailable && voiceAction != null) VISIBLE else GONE
    }

    fun prepareInput() {
        editText.isFocusableInTouchMode = true
    }

    fun setOnActionSearchListener(listener: (String) -> Unit) = editText.setOnEditorActionListener { v, actionId, _ ->
        (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) listener(v.text.toString()) }
    }

    fun setOnActionSearchQueryClick(listener: () -> Unit) = editText.setOnClickListener { listener() }

    /** The text on each change. */
    fun queryChanges(): Observable<String> = Observable.create { emitter ->
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) = emitter.onNext(s.toString())
        }
        editText.addTextChangedListener(watcher)
        emitter.setCancellable { editText.removeTextChangedListener(watcher) }
    }

    fun setQuery(query: String) = editText.setText(query)
}
