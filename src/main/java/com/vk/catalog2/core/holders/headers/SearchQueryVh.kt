/*
 * Inflates the search bar layout and wires its views to the constructor's callbacks; nothing is
 * wired until createView runs. The action button can be configured before or after the view
 * exists, since both paths end in applyAction, and its listener is read only at click time.
 * SearchView wraps the query field for callers that need to change its focus, text, keyboard or
 * enabled state.
 */
package com.vk.catalog2.core.holders.headers

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import com.dalsaza.lite.R

/**
 * Back button, query field, voice (lens) button and an optional action button. Typing sends the
 * formatted query to searchListener, the keyboard's search key to refreshListener.
 */
class SearchQueryVh(
    private val hint: Int,
    private val searchListener: (String) -> Unit,
    private val backButtonListener: () -> Boolean,
    private val onLensButtonClicked: () -> Unit,
    private val queryFormatter: (String) -> String,
    private val refreshListener: (String) -> Unit
) : CatalogSearchQueryViewHolder {
    /** The query field. */
    class SearchView(private val field: EditText) {
        fun resetQueryFocus() = field.clearFocus()

        fun hideKeyboardDelayed(delayMs: Long) {
            // Posting with a delay runs the hide later on the field's thread, and the keyboard is
            // hidden from the field's window.
            field.postDelayed({
                (field.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(field.windowToken, 0)
            }, delayMs)
        }

        fun setEnabled(enabled: Boolean) {
            field.isEnabled = enabled
        }

        fun setQuery(query: String) = field.setText(query)
    }

    private var root: View? = null
    private var searchView: SearchView? = null
    private var action: ImageButton? = null
    private var actionIcon = 0
    private var actionDescription = 0
    private var actionListener: (() -> Unit)? = null

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.catalog_search_query, parent, false)
        val field = view.findViewById<EditText>(R.id.query)
        field.setHint(hint)
        field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val query = queryFormatter(s.toString())
                // The formatter runs on every edit; an empty formatted query sends nothing, so
                // clearing the field starts no search.
                if (query.isNotEmpty()) searchListener(query)
            }
        })
        field.setOnEditorActionListener { v, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) refreshListener(queryFormatter(v.text.toString())) }
        }
        // The Boolean that backButtonListener returns is not used here.
        view.findViewById<View>(R.id.back).setOnClickListener { backButtonListener() }
        view.findViewById<View>(R.id.lens).setOnClickListener { onLensButtonClicked() }
        action = view.findViewById(R.id.action)
        root = view
        searchView = SearchView(field)
        // Applies an action button that was set before the view was created.
        applyAction()
        return view
    }

    private fun applyAction() {
        val button = action ?: return
        // An icon of 0 means none was set; a later call with 0 leaves an already shown button as
        // it was.
        if (actionIcon == 0) return
        button.visibility = View.VISIBLE
        button.setImageResource(actionIcon)
        button.contentDescription = button.context.getString(actionDescription)
        // The listener is looked up on each click, so setActionButtonListener may come before or
        // after this.
        button.setOnClickListener { actionListener?.invoke() }
    }

    override fun setActionButton(iconRes: Int, descriptionRes: Int) {
        actionIcon = iconRes
        actionDescription = descriptionRes
        applyAction()
    }

    override fun setActionButtonListener(listener: () -> Unit) {
        actionListener = listener
    }

    override fun searchView() = searchView

    override fun show() {
        root?.visibility = View.VISIBLE
    }

    override fun hide() {
        root?.visibility = View.GONE
    }
}
