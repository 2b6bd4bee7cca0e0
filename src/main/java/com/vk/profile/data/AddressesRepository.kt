/*
 * Loads a community's addresses in two stages. loadPlainAddresses fetches up to 1000 address ids,
 * ordered by the location only when sorting is on, stores them and tells the listener. Each
 * loadAddresses call then fetches full addresses for the next ten stored ids and advances a
 * counter by the number returned. The location saved in the first stage is reused for every later
 * request, and before that stage loadAddresses yields an empty list.
 */
package com.vk.profile.data

import android.location.Location
import com.vk.api.groups.GroupsGetAddresses
import com.vk.dto.profile.Address
import com.vk.dto.profile.PlainAddress
import io.reactivex.Observable

/**
 * A community's addresses: first their order (nearest the location first, when sorted), then
 * the full addresses page by page in that order.
 */
class AddressesRepository(private val ownerId: Int, private val listener: Listener, private val sortByDistance: Boolean) {
    interface Listener {
        fun onPlainAddressesLoaded(list: List<PlainAddress>)
    }

    private var plain: List<PlainAddress> = emptyList()
    private var loaded = 0
    private var location: Location? = null

    /**
     * The owner id may be negative; requests take its absolute value.
     */
    private val groupId get() = Math.abs(ownerId)

    fun getPlainAddresses() = plain

    fun hasMore() = loaded < plain.size

    fun loadPlainAddresses(location: Location?): Observable<List<PlainAddress>> {
        this.location = location
        return GroupsGetAddresses(groupId, if (sortByDistance) location else null, null, 1000).toObservable().map { list ->
            plain = list.map { PlainAddress(it.id) }
            loaded = 0
            listener.onPlainAddressesLoaded(plain)
            plain
        }
    }

    /** The next page of full addresses; a reload starts from the first. */
    fun loadAddresses(): Observable<List<Address>> {
        // After every id has been paged through, the next call starts over at the first page; e.g.
        // 23 ids give pages of 10, 10 and 3, then 10 again.
        if (!hasMore()) loaded = 0
        val page = plain.drop(loaded).take(PAGE).map { it.id }
        if (page.isEmpty()) return Observable.just(emptyList())
        return GroupsGetAddresses(groupId, location, page, page.size).toObservable().doOnNext { loaded += it.size }
    }

    fun getAddress(id: Int): Observable<Address> = GroupsGetAddresses(groupId, location, listOf(id), 1).toObservable().map { it.first() }

    private companion object {
        const val PAGE = 10
    }
}
