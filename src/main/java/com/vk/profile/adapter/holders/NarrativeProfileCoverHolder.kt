/*
 * Exposes a row's narrative id and its cover view, so callers can match a cover to a narrative.
 */
package com.vk.profile.adapter.holders

import android.view.View

/** A row that shows a narrative's cover. */
interface NarrativeProfileCoverHolder {
    val narrativeId: String?
    val cover: View
}
