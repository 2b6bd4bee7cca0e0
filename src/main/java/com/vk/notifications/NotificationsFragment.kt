package com.vk.notifications

import com.vk.core.fragments.BaseFragment
import common.rx.bus.RxBus

/** The notifications tab. Other screens tell it through these hooks to load its list again. */
class NotificationsFragment : BaseFragment() {

    class NotificationsReloadEvent(private val hasNewItems: Boolean) {
        fun hasNewItems() = hasNewItems
    }

    companion object {
        @JvmStatic
        fun refresh() = RxBus.instance.post(NotificationsReloadEvent(false))

        @JvmStatic
        fun requestReload() = RxBus.instance.post(NotificationsReloadEvent(false))

        /** The notification sources changed, so the list is reloaded when shown, else dropped. */
        @JvmStatic
        fun notifyGroupsChanged() = RxBus.instance.post(NotificationsInvalidateEvent)
    }
}
