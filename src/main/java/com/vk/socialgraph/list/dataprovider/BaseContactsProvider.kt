/*
 * A subclass supplies the contacts and its header. load() fetches the contacts on an I/O thread
 * and sends them, with the network's apiName and user id, to AccountSearchContacts. It then
 * appends the matched users under the header on the main thread.
 */
package com.vk.socialgraph.list.dataprovider

import com.dalsaza.lite.R
import com.vk.api.account.AccountSearchContacts
import com.vk.core.util.ToastUtils
import com.vk.socialgraph.list.FriendsAdapter
import com.vk.socialgraph.list.Item
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** Finds the users behind the contacts of one network and lists them under the network's header. */
abstract class BaseContactsProvider(private val adapter: FriendsAdapter, private val setDisposable: (Disposable) -> Unit) {

    abstract fun loadContacts(): Observable<Contacts>

    abstract fun createHeaderItem(): Item.ServiceHeader

    fun load() {
        // The subscription goes to setDisposable so its owner can cancel it. A failure in either
        // step shows a generic error toast and adds no section; each successful call appends a new
        // section.
        setDisposable(loadContacts()
            .subscribeOn(Schedulers.io())
            .flatMap { AccountSearchContacts(it.serviceType.apiName, it.userId, it.contacts).toObservable() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ users -> adapter.add(createHeaderItem(), users.map { Item.User(it) }) },
                { ToastUtils.showToast(R.string.error) }))
    }
}
