/*
 * A preference fragment base whose onCreatePreferences does nothing, so only a subclass's override
 * decides which preferences appear.
 */
package com.dalsaza.lite.fragments

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat

/** A settings screen; subclasses build their preferences in onCreatePreferences. */
open class MaterialPreferenceFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    }
}
