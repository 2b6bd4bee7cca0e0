package com.vk.core.fragments

open class BaseFragment1 : BaseFragment()
