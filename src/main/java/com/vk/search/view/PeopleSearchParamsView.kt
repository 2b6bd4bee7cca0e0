/*
 * Builds the people-search form and keeps its controls and the shared searchParams object in step.
 * onCreateView looks up the views and fills the spinners, and bindParams pushes a params object
 * into those controls. Each user change goes through a setter that does nothing while blockChanges
 * is set; otherwise it writes searchParams, updates the selected state of the matching control and
 * calls onParamsChanged. The age spinners put an "any" entry at position 0 and the ages minAge to
 * maxAge after it, and ageOffset converts between age and position in both directions. The gender
 * choice is also passed on to the relation adapter.
 */
package com.vk.search.view

import android.app.Activity
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView

import com.vk.extensions.findView
import com.vk.search.PeopleSearchParams
import com.dalsaza.lite.R
import com.dalsaza.lite.Relation
import com.dalsaza.lite.ui.adapters.RelationAdapter

class PeopleSearchParamsView(params: PeopleSearchParams, activity: Activity) :
    BaseSearchParamsView<PeopleSearchParams>(params, activity) {
    /**
     * These view references stay null until onCreateView runs, and every use goes through ?., so a
     * setter called earlier only updates searchParams.
     */
    private var relationSpinner: Spinner? = null
    private var ageFromSpinner: Spinner? = null
    private var ageToSpinner: Spinner? = null
    private var anyGenderView: TextView? = null
    private var femaleView: TextView? = null
    private var maleView: TextView? = null

    class SearchParamsHolder(val params: PeopleSearchParams, val notifyChanges: Boolean)

    /**
     * Hands out the live searchParams object itself with notifyChanges set to true.
     */
    override fun createParamsHolder(): SearchParamsHolder {
        return SearchParamsHolder(searchParams, true)
    }

    override fun getLayoutResId(): Int {
        return R.layout.search_people_form
    }

    /**
     * The age and relation spinners must be found before their setup calls, because those calls
     * install adapters and listeners on whatever the fields hold at that moment.
     */
    override fun onCreateView(view: View) {
        maleView = findView(
            view,
            R.id.male
        ) { setGender(PeopleSearchParams.genderMale) }
        femaleView =
            findView(
                view,
                R.id.female
            ) { setGender(PeopleSearchParams.genderFemale) }
        anyGenderView =
            findView(
                view,
                R.id.any_gender
            ) { setGender(PeopleSearchParams.genderAny) }
        ageFromSpinner = findView(view, R.id.age_from)
        ageToSpinner = findView(view, R.id.age_to)
        setupAgeSpinners()
        relationSpinner = findView(view, R.id.relation)
        setupRelationSpinner()
    }

    /**
     * An age outside minAge..maxAge selects position 0, the "any" entry. An age inside the range
     * goes to position age - ageOffset, which is the inverse of the listeners' position +
     * ageOffset, so the two conversions must stay matched.
     */
    override fun bindParams(params: PeopleSearchParams) {
        super.bindParams(params)
        setGender(params.gender)
        if (params.ageFrom < PeopleSearchParams.minAge || params.ageFrom > PeopleSearchParams.maxAge) {
            ageFromSpinner?.setSelection(0)
        } else {
            ageFromSpinner?.setSelection(params.ageFrom - PeopleSearchParams.ageOffset)
        }
        if (params.ageTo < PeopleSearchParams.minAge || params.ageTo > PeopleSearchParams.maxAge) {
            ageToSpinner?.setSelection(0)
        } else {
            ageToSpinner?.setSelection(params.ageTo - PeopleSearchParams.ageOffset)
        }
        relationSpinner?.let { selectRelation(it, params.relationship) }
        // Reports once at the end, after every control reflects the new params.
        onParamsChanged()
    }

    /**
     * Both lists start with their own "any" label, followed by one label for each age from minAge
     * to maxAge inclusive. If minAge exceeds maxAge, only the "any" entries remain.
     */
    private fun setupAgeSpinners() {
        val fromAdapter = BaseSearchParamsView.SpinnerArrayAdapter<String>(activity)
        fromAdapter.add(activity.resources.getString(R.string.profile_age_any))
        val toAdapter = BaseSearchParamsView.SpinnerArrayAdapter<String>(activity)
        toAdapter.add(activity.resources.getString(R.string.profile_age_any_to))
        var age = PeopleSearchParams.minAge
        val last = PeopleSearchParams.maxAge
        if (age <= last) {
            while (true) {
                fromAdapter.add(activity.resources.getString(R.string.profile_age_from, age))
                toAdapter.add(
                    activity.resources.getString(
                        R.string.profile_age_to,
                        age
                    )
                )
                // Breaking before the increment ends the loop on maxAge inclusive without ever
                // stepping past it.
                if (age == last) {
                    break
                }
                age++
            }
        }
        ageFromSpinner?.adapter = fromAdapter
        ageToSpinner?.adapter = toAdapter
        // Position 0 stores 0, meaning no lower bound, and any other position p stores p +
        // ageOffset.
        ageFromSpinner?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Position 0 is the "any age" entry
                    setAgeFrom(
                        if (position > 0) position + PeopleSearchParams.ageOffset else 0
                    )
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        ageToSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Same mapping as the from-spinner: position 0 gives 0, otherwise position +
                // ageOffset.
                setAgeTo(
                    if (position > 0) position + PeopleSearchParams.ageOffset else 0
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Stores the gender and marks as selected only the one of the three gender views that matches
     * it. It also tells the relation adapter whether a specific gender, rather than any, is
     * chosen.
     */
    private fun setGender(gender: Int) {
        if (!blockChanges) {
            searchParams.gender = gender
            maleView?.isSelected = gender == PeopleSearchParams.genderMale
            femaleView?.isSelected = gender == PeopleSearchParams.genderFemale
            anyGenderView?.isSelected = gender == PeopleSearchParams.genderAny
            // A missing spinner or adapter yields null here, and the following call is then
            // skipped.
            val relationAdapter = relationSpinner?.adapter as RelationAdapter?
            relationAdapter?.setGenderSelected(gender != PeopleSearchParams.genderAny)
            onParamsChanged()
        }
    }

    /**
     * An ageTo of 0 means no upper bound and is never adjusted. Otherwise, if the new lower bound
     * passes it, the to-spinner is moved to the from-age's position. For example, from 30 with to
     * 25 moves it to 30's entry, and its listener then sets ageTo to 30.
     */
    private fun setAgeFrom(from: Int) {
        if (!blockChanges) {
            searchParams.ageFrom = from
            if (searchParams.ageTo < searchParams.ageFrom && searchParams.ageTo > 0) {
                ageToSpinner?.setSelection(searchParams.ageFrom - PeopleSearchParams.ageOffset)
            }
            // The spinner counts as selected whenever a bound other than anyAge is stored.
            ageFromSpinner?.isSelected = searchParams.ageFrom != PeopleSearchParams.anyAge
            onParamsChanged()
        }
    }

    /**
     * Mirror of setAgeFrom: a nonzero upper bound below ageFrom pulls the from-spinner down to
     * that same age.
     */
    private fun setAgeTo(to: Int) {
        if (!blockChanges) {
            searchParams.ageTo = to
            if (searchParams.ageFrom > searchParams.ageTo && searchParams.ageTo > 0) {
                ageFromSpinner?.setSelection(searchParams.ageTo - PeopleSearchParams.ageOffset)
            }
            ageToSpinner?.isSelected = searchParams.ageTo != PeopleSearchParams.anyAge
            onParamsChanged()
        }
    }

    /**
     * Fills the relation spinner with every Relation value and routes each pick to
     * setRelationship. Both assignments use ?., so nothing is wired if the spinner was not found.
     */
    fun setupRelationSpinner() {
        val relationAdapter =
            RelationAdapter(true, activity, R.layout.login_spinner, Relation.values())
        relationAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        relationSpinner?.adapter = relationAdapter
        relationSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                setRelationship(
                    relationAdapter.getItem(position)
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * A null item falls back to defaultRelation.
     */
    private fun setRelationship(relation: Relation?) {
        if (!blockChanges) {
            val params = searchParams
            params.relationship = relation ?: PeopleSearchParams.defaultRelation
            // The spinner is marked selected only when the stored relation is a different object
            // from defaultRelation; this compares identity, not equality.
            relationSpinner?.isSelected = searchParams.relationship !== PeopleSearchParams.defaultRelation
            onParamsChanged()
        }
    }
}
