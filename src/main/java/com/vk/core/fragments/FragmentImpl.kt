package com.vk.core.fragments

/** The fragment base under the name some screens use. */
typealias FragmentImpl = BaseFragment
