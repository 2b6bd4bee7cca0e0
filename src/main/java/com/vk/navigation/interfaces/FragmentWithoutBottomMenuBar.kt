package com.vk.navigation.interfaces

/** Marks a screen shown without the bottom menu bar. */
interface FragmentWithoutBottomMenuBar
