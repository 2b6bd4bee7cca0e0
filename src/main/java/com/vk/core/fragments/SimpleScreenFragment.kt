/*
 * Builds its screen in code: a toolbar with screenTitle() and a back action that finishes the
 * host, above a scroll view that holds the vertical content column. Subclasses fill that column
 * with addRow, which creates each row through textRow.
 */
package com.vk.core.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dalsaza.lite.R
import com.vk.extensions.setBackNavigation
import com.vk.profile.adapter.items.textRow

/** A plain screen: a toolbar with the title and back arrow over a scrolling column of rows. */
abstract class SimpleScreenFragment : FragmentImpl() {
    /**
     * Set in onCreateView, so addRow works only after the view has been created.
     */
    protected lateinit var content: LinearLayout
        private set

    abstract fun screenTitle(): CharSequence

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val toolbar = Toolbar(context).apply {
            title = screenTitle()
            setBackNavigation(this@SimpleScreenFragment) { finish() }
        }
        content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The toolbar spans the width at its own
            // height, and the scroll view fills the rest.
            addView(toolbar, -1, -2)
            addView(ScrollView(context).apply { addView(content, -1, -2) }, -1, -1)
        }
    }

    /** Adds a row of text; a tap runs the action. */
    protected fun addRow(text: CharSequence, action: (() -> Unit)? = null): TextView = textRow(content.context).also { row ->
        row.text = text
        action?.let { row.setOnClickListener { it() } }
        content.addView(row, -1, -2)
    }
}
