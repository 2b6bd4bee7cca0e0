package com.vk.navigation.bottommenu

/** A screen shown without the bottom menu bar. */
interface FragmentWithoutBottomMenuBar
