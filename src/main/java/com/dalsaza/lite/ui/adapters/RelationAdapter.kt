/*
 * Feeds Relation values to a spinner and greys out every choice except Relation.NONE until a
 * gender is chosen; setGenderSelected changes that and redraws.
 */
package com.dalsaza.lite.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.dalsaza.lite.Relation

/** Relationship choices of a spinner; the choices other than "any" are enabled only once a gender is chosen. */
class RelationAdapter(private var genderSelected: Boolean, context: Context, layoutRes: Int, relations: Array<Relation>) :
    ArrayAdapter<Relation>(context, layoutRes, relations) {

    fun setGenderSelected(selected: Boolean) {
        genderSelected = selected
        notifyDataSetChanged()
    }

    /**
     * NONE stays enabled even when no gender is chosen.
     */
    override fun isEnabled(position: Int) = genderSelected || getItem(position) == Relation.NONE

    /**
     * Returns false whenever no gender is chosen, which makes the list ask isEnabled for each row.
     */
    override fun areAllItemsEnabled() = genderSelected

    override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
        label(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup) =
        label(super.getDropDownView(position, convertView, parent), position)

    private fun label(view: View, position: Int) = view.apply {
        (this as TextView).setText(getItem(position)!!.title)
        isEnabled = isEnabled(position)
    }
}
