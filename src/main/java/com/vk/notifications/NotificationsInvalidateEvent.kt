package com.vk.notifications

/** Tells the notifications list that what it holds is out of date. */
object NotificationsInvalidateEvent
