package com.vk.notifications

import com.vk.core.fragments.BaseFragment
import common.rx.bus.RxBus

/** The notifications of one community. */
class CommunityGroupedNotificationsFragment : BaseFragment() {

    class SettingsChangedEvent(val groupId: Int)

    companion object {
        @JvmStatic
        fun notifySettingsChanged(groupId: Int) = RxBus.instance.post(SettingsChangedEvent(groupId))
    }
}
