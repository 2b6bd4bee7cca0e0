/*
 * Holds a time sticker's data, with a helper that splits epoch milliseconds into calendar fields.
 */
package com.vk.stories.clickable.models.time

import java.util.Calendar

/** A moment split into the fields a time sticker shows. */
class StoryTimeHolder(val day: Int, val month: Int, val year: Int, val hours: Int, val minutes: Int) {
    companion object {
        /** The moment of a time in ms. */
        fun fromTime(time: Long): StoryTimeHolder {
            val c = Calendar.getInstance().apply { timeInMillis = time }
            // Calendar.MONTH counts from 0, so March comes out as 3; all fields follow the
            // device's default time zone, with hours from 0 to 23.
            return StoryTimeHolder(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))
        }
    }
}

/** A time sticker: its moment, kind ("memories", ...) and title; live ones show the current time. */
class TimeStickerInfo(val live: Boolean, val time: StoryTimeHolder, val type: String, val title: String)
