/*
 * Turns profile fields into title/value DetailsItems and skips empty values. Each university and
 * each school adds its own item under a shared title.
 */
package com.vk.profile.adapter.factory.details

import android.app.Activity
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.profile.data.DetailsItem

/** The profile's details in the order the details screen lists them. */
object DetailsItemsFactory {
    @JvmStatic
    fun create(activity: Activity, profile: ExtendedUserProfile): ArrayList<DetailsItem> {
        val items = ArrayList<DetailsItem>()
        fun add(title: Int, value: String?) {
            // Null and empty values are both skipped, so a missing field yields no row rather than
            // a blank one.
            if (!value.isNullOrEmpty()) items.add(DetailsItem(activity.getString(title), value))
        }
        add(R.string.profile_detail_short_address, profile.screenName)
        // Read from the user's extras under the key "bdate". If the key is absent the value is
        // null and no row is added.
        add(R.string.profile_detail_birthday, profile.user.extras.getString("bdate"))
        add(R.string.profile_detail_city, profile.city)
        add(R.string.profile_detail_work, profile.work)
        profile.universities.forEach { add(R.string.profile_detail_university, it) }
        profile.schools.forEach { add(R.string.profile_detail_school, it) }
        return items
    }
}
