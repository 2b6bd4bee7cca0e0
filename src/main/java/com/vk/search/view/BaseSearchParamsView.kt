/*
 * Base for filter panels. A subclass supplies the layout, wires its widgets in onCreateView and
 * turns their state into a params holder. createView inflates, wires and fills, in that order.
 * onParamsChanged hands a fresh holder to listener unless blockChanges is set.
 */
package com.vk.search.view

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.dalsaza.lite.R
import com.dalsaza.lite.Relation
import com.dalsaza.lite.ui.adapters.RelationAdapter

/** A panel that edits search parameters; each change is handed to the listener as a params holder. */
abstract class BaseSearchParamsView<T>(var searchParams: T, val activity: Activity) {
    /**
     * While this is true, onParamsChanged reports nothing to the listener.
     */
    var blockChanges = false
    var listener: ((Any) -> Unit)? = null

    abstract fun createParamsHolder(): Any

    abstract fun getLayoutResId(): Int

    abstract fun onCreateView(view: View)

    fun createView(parent: ViewGroup): View =
        LayoutInflater.from(activity).inflate(getLayoutResId(), parent, false).also {
            onCreateView(it)
            bindParams(searchParams)
        }

    open fun bindParams(params: T) {
        searchParams = params
    }

    open fun onParamsChanged() {
        if (!blockChanges) listener?.invoke(createParamsHolder())
    }

    fun selectRelation(spinner: Spinner, relation: Relation) {
        val adapter = spinner.adapter as RelationAdapter
        // A negative position, as for a relation the adapter does not hold, falls back to the
        // first row.
        spinner.setSelection(maxOf(0, adapter.getPosition(relation)))
    }

    /**
     * Uses login_spinner for the closed spinner and spinner_dropdown_item for the open list.
     */
    class SpinnerArrayAdapter<T>(context: Context) : ArrayAdapter<T>(context, R.layout.login_spinner) {
        init {
            setDropDownViewResource(R.layout.spinner_dropdown_item)
        }
    }
}
