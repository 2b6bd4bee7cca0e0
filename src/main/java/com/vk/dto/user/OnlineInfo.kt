package com.vk.dto.user

import java.io.Serializable

/** Whether a user is online now. */
open class OnlineInfo(val isOnline: Boolean) : Serializable
