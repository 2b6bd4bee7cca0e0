/*
 * Puts a SearchView into a toolbar menu as an always-shown, collapsible item and forwards its text
 * events to a SearchQueryListener. One main-thread Handler holds at most one pending delayed
 * callback: each change replaces it, a submit cancels it, and detaching the view drops it.
 * setVisible has no effect until inflateMenu has created the item.
 */
package com.dalsaza.lite.ui

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import com.dalsaza.lite.R

/**
 * A search field in a toolbar menu. The listener hears each change at once, the text once typing
 * pauses, and a submitted query.
 */
class SearchViewWrapper(private val activity: Activity, private val listener: SearchQueryListener) {
    interface SearchQueryListener {
        fun onQueryChanged(query: String?)
        fun onQuerySubmitted(query: String?)
        fun onQueryChangedDelayed(value: String?)
    }

    /**
     * Bound to the main looper, so the delayed callback runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var item: MenuItem? = null

    fun inflateMenu(menu: Menu, inflater: MenuInflater) {
        val searchView = SearchView(activity)
        searchView.queryHint = activity.getString(R.string.search)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // A submit cancels the pending delayed change, so the listener does not receive
                // the same text again afterwards.
                handler.removeCallbacksAndMessages(null)
                listener.onQuerySubmitted(query)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                listener.onQueryChanged(newText)
                // Only the latest text survives: typing "ca" and then "cat" within 400 ms cancels
                // the first callback, and "cat" is reported 400 ms after the last key.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({ listener.onQueryChangedDelayed(newText) }, DELAY_MS)
                return true
            }
        })
        // The pending text dies with the screen: a view gone from its window stops the timer.
        searchView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) = handler.removeCallbacksAndMessages(null)
        })
        item = menu.add(R.string.search).setActionView(searchView)
            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
    }

    fun setVisible(visible: Boolean) {
        item?.isVisible = visible
    }

    companion object {
        private const val DELAY_MS = 400L
    }
}
