package com.vk.core.fragments

/** Base of the app's own fragment screens. */
open class FragmentImpl : BaseFragment() {
    /** How a host shows the screen; 0 is the host's own way. */
    open fun getDisplayMode() = 0
}
