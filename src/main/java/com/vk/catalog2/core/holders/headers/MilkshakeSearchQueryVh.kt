package com.vk.catalog2.core.holders.headers

/** The search bar in the new design: the same bar as the one it wraps. */
class MilkshakeSearchQueryVh(private val vh: SearchQueryVh) : CatalogSearchQueryViewHolder by vh
