/*
 * Watches the search field and, after every edit, trims the text and passes it to the listener
 * together with a mode.
 */
package com.dalsaza.lite.actionlinks.views.holders.search

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** The search field: text that looks like a link is checked as one, other text searches users and communities. */
class ItemSearch(field: EditText, listener: ItemSearchListener) {
    interface ItemSearchListener {
        fun onSearch(searchText: String, mode: Mode)

        enum class Mode { USER, LINK }
    }

    init {
        field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val text = s.toString().trim()
                // Empty text or any dot or slash means LINK: "a.b" and " a/b " give LINK, "anna"
                // gives USER, and a cleared field also gives LINK.
                val isLink = text.isEmpty() || text.contains('.') || text.contains('/')
                listener.onSearch(text, if (isLink) ItemSearchListener.Mode.LINK else ItemSearchListener.Mode.USER)
            }
        })
    }
}
