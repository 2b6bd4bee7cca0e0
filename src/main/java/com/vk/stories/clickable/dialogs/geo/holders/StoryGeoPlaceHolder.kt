/*
 * Renders one place suggestion as a title with an optional subtitle. A tap anywhere on the row
 * reports that place's location to the PlaceSelectListener.
 */
package com.vk.stories.clickable.dialogs.geo.holders

import android.view.View
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.common.list.BaseItemHolder
import com.vk.core.extensions.setClickAction
import com.vk.core.extensions.setTextAndVisibility
import com.vk.dto.geo.GeoLocation
import com.vk.stories.clickable.models.geo.StoryGeoPlaceItem

class StoryGeoPlaceHolder(v: View, private val listener: PlaceSelectListener) :
    BaseItemHolder<StoryGeoPlaceItem>(v) {


    private val titleView: TextView = findView(R.id.geo_place_title)
    private val subtitleView: TextView = findView(R.id.geo_place_subtitle)

    init {
        v.setClickAction {
            // Reads item when the click happens, not when the listener is set up.
            listener.onPlaceSelected(item.location)
        }
    }


    override fun bind(item: StoryGeoPlaceItem) {
        titleView.text = item.location.title
        subtitleView.setTextAndVisibility(item.subtitle)
    }

    interface PlaceSelectListener {
        fun onPlaceSelected(location: GeoLocation)
    }

}
