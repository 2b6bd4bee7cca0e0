package com.vk.common.recycler

/** An entry of a list the app's adapters show. */
abstract class RecyclerItem
