package com.vk.superapp.items

import com.vk.common.recycler.RecyclerItem
import com.vk.dto.menu.widgets.SuperAppWidgetVkPay

/** The Pay balance widget of the super-app menu. */
class SuperAppWidgetVkPayItem(val widget: SuperAppWidgetVkPay) : RecyclerItem()
