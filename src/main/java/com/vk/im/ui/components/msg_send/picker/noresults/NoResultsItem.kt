package com.vk.im.ui.components.msg_send.picker.noresults

import com.dalsaza.lite.R
import com.vk.core.util.AppContextHolder
import com.vk.im.ui.views.adapter_delegate.ListItem

/** A row saying nothing was found. */
data class NoResultsItem(val text: String = AppContextHolder.context.getString(R.string.vkim_picker_no_results)) : ListItem
