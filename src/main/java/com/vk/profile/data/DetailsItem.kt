package com.vk.profile.data

import java.io.Serializable

/** One line of a profile's details: what it is and its value. */
class DetailsItem(val title: String, val value: String) : Serializable
