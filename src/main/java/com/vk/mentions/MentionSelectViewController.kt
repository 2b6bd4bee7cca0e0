/*
 * Shows a white vertical list pinned to the bottom of a CoordinatorLayout, filled from
 * contract.loadMentions each time the query changes. When the query is null or empty, the list is
 * hidden. createView must run before setQuery, because the list is lateinit and setQuery touches
 * it. Each setQuery disposes the previous load, so the answer to an old query cannot overwrite the
 * list for a newer one. Tapping a name hides the list and hands the chosen profile to the
 * contract.
 */
package com.vk.mentions

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.vk.core.util.Screen
import com.vk.wall.CommentsListContract
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/** The list of people to mention that shows while "@name" is being typed. */
interface MentionSelectViewController {
    fun createView(parent: ViewGroup): View
    /** The typed name after "@", or null when no mention is being typed. */
    fun setQuery(query: String?)
}

class MentionSelectViewControllerImpl(private val contract: CommentsListContract) : MentionSelectViewController {
    private lateinit var list: LinearLayout
    /**
     * Starts as an already disposed Disposable, so the first setQuery can dispose it without a
     * null check.
     */
    private var loading: Disposable = Disposables.disposed()

    override fun createView(parent: ViewGroup): View {
        list = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            visibility = View.GONE
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; bottom gravity with a 112dp bottom
            // margin keeps the list that far above the bottom edge.
            layoutParams = CoordinatorLayout.LayoutParams(-1, -2).apply {
                gravity = Gravity.BOTTOM
                bottomMargin = Screen.dp(112)
            }
        }
        return list
    }

    override fun setQuery(query: String?) {
        // Cancels the previous query's load first, so a slow earlier answer never replaces the
        // list for the newer text.
        loading.dispose()
        if (query.isNullOrEmpty()) {
            list.visibility = View.GONE
            return
        }
        loading = contract.loadMentions(query).subscribe({ profiles ->
            list.removeAllViews()
            for (profile in profiles) {
                list.addView(TextView(list.context).apply {
                    text = profile.fullName
                    setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
                    setOnClickListener {
                        list.visibility = View.GONE
                        contract.onMentionSelected(profile)
                    }
                })
            }
            // An empty answer hides the list instead of showing a blank white area; a failed load
            // hides it too.
            list.visibility = if (profiles.isEmpty()) View.GONE else View.VISIBLE
        }, { list.visibility = View.GONE })
    }
}
