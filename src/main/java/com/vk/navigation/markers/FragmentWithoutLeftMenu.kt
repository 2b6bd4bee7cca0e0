package com.vk.navigation.markers

/** Marks a screen the host shows without this piece of chrome. */
interface FragmentWithoutLeftMenu
