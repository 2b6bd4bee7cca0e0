package com.vk.core.fragments

/** Base of the app's fragment screens. */
open class FragmentImpl : BaseFragment()
