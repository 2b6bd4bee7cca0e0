package com.vk.core.fragments

/** Base of the app's own fragment screens. */
open class FragmentImpl : BaseFragment()
