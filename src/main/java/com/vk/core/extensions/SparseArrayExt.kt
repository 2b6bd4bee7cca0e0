/*
 * Stores each profile under its uid; a later profile with the same uid replaces an earlier one.
 */
package com.vk.core.extensions

import android.util.SparseArray
import com.vk.dto.user.UserProfile

/** Puts the profiles in, each under its user id. */
fun SparseArray<UserProfile>.addAll(profiles: Collection<UserProfile>) {
    for (profile in profiles) put(profile.uid, profile)
}
