/*
 * Two row kinds: the single search row, and a place with an optional subtitle.
 */
package com.vk.stories.clickable.models.geo

import com.vk.dto.geo.GeoLocation

/** A row of the place dialog. */
sealed class StoryGeoItem

object StoryGeoSearchItem : StoryGeoItem()

class StoryGeoPlaceItem(val location: GeoLocation, val subtitle: String?) : StoryGeoItem()
