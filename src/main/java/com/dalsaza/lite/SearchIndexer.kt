package com.dalsaza.lite

import com.vk.dto.user.UserProfile

/** Finds items by the start of any word of their name. */
class SearchIndexer<T> {
    private var items: List<T> = emptyList()

    fun setItems(items: List<T>) {
        synchronized(this) { this.items = ArrayList(items) }
    }

    fun search(query: String): List<T> {
        val q = query.trim().lowercase()
        return synchronized(this) { items }.filter { item ->
            name(item).lowercase().split(" ").any { it.startsWith(q) }
        }
    }

    private fun name(item: T) = (item as? UserProfile)?.fullName ?: item.toString()
}
