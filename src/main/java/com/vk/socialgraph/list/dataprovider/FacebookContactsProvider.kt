/*
 * Reads the user's friends with a Graph friends request run through SocialGraphUtils.executeGraph.
 * It wraps them, with the token's user id, as FACEBOOK contacts for the base provider.
 */
package com.vk.socialgraph.list.dataprovider

import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.FacebookRequestError
import com.facebook.GraphRequest
import com.vk.dto.common.Contact
import com.vk.socialgraph.SocialGraphUtils
import com.vk.socialgraph.list.FriendsAdapter
import com.vk.socialgraph.list.Item
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

/** The user's Facebook friends, read with a Graph request. */
class FacebookContactsProvider(
    adapter: FriendsAdapter,
    private val token: AccessToken,
    setDisposable: (Disposable) -> Unit
) : BaseContactsProvider(adapter, setDisposable) {

    /**
     * fromCallable runs the blocking request only when load() subscribes, on its I/O scheduler,
     * and anything thrown here becomes the stream's error.
     */
    override fun loadContacts(): Observable<Contacts> = Observable.fromCallable {
        val results = ArrayList<Contact>()
        // A mutable holder the callback can set. It is read once executeGraph has returned.
        val error = Ref.ObjectRef<Any?>()
        val request = GraphRequest.newMyFriendsRequest(token, FriendsResponseHandler(results, error))
        // The call returns only after the answer has gone through the handler. An error left in
        // the holder is then rethrown, as its own exception or as a FacebookException with its
        // message.
        SocialGraphUtils.executeGraph(request)
        (error.element as? FacebookRequestError)?.let { throw it.exception ?: FacebookException(it.errorMessage) }
        Contacts(SocialGraphUtils.ServiceType.FACEBOOK, token.userId, results)
    }

    override fun createHeaderItem() = Item.ServiceHeader(SocialGraphUtils.ServiceType.FACEBOOK)
}
