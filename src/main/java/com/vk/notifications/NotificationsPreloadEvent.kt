package com.vk.notifications

/** Asks the notifications list to fetch the notifications that are new since its last load. */
object NotificationsPreloadEvent
