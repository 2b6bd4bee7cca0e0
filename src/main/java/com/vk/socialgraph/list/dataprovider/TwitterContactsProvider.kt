/*
 * Loads the session user's Twitter followings and followers as contacts for the friends list.
 * loadContacts wraps two blocking Retrofit calls in an Observable, so the requests run only on
 * subscription, on whatever scheduler the subscriber picks. Each id becomes a Contact whose name
 * and single identifier are both the id string, and the result is tagged with the Twitter service
 * type and the session user id.
 */
package com.vk.socialgraph.list.dataprovider

import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterSession
import com.vk.dto.common.Contact
import com.vk.socialgraph.SocialGraphUtils
import com.vk.socialgraph.list.FriendsAdapter
import com.vk.socialgraph.list.Item
import retrofit2.http.GET
import retrofit2.http.Query
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import retrofit2.Call

class TwitterContactsProvider(
        adapter: FriendsAdapter,
        private val session: TwitterSession,
        setDisposable: (Disposable) -> Unit
) : BaseContactsProvider(adapter, setDisposable) {

    class TwitterApiClientImpl(session: TwitterSession) : TwitterApiClient(session) {
        /**
         * The Retrofit service is built once per client instance, on first access.
         */
        val vkService: TwitterService by lazy { getService(TwitterService::class.java) }
    }

    interface TwitterService {

        @GET("/1.1/friends/ids.json")
        fun friendsList(@Query("user_id") user_id: Long, @Query("count") count: Int): Call<IdsResponse>

        @GET("/1.1/followers/ids.json")
        fun followersList(@Query("user_id") user_id: Long, @Query("count") count: Int): Call<IdsResponse>

        class IdsResponse {
            // Stays null when the body carries no ids, which the loader treats as an empty list.
            val ids: List<Long>? = null
        }
    }

    override fun loadContacts(): Observable<Contacts> {
        return Observable.fromCallable<Contacts> {
            val results = ArrayList<Contact>()
            val twitterApiClient = TwitterApiClientImpl(session)
            val vkService = twitterApiClient.vkService
            // The combined cap on ids from both requests.
            val maxIds = 5000

            //Friends - followings
            val friendsResponse = vkService.friendsList(session.userId, maxIds).execute().body()

            //Followers
            val friendsCount = friendsResponse?.ids?.size ?: 0
            // The follower request asks only for what the cap leaves. For example, 4200 followings
            // leave room for 800 followers. A missing body counts as zero followings.
            val followers = vkService.followersList(session.userId, maxIds - friendsCount).execute().body()

            // Followings are added first and then followers, so an id present in both lists yields
            // two identical contacts.
            friendsResponse?.ids?.forEach {
                val list = ArrayList<String>()
                val id = it.toString()
                list.add(id)
                results.add(Contact(id, list))
            }

            followers?.ids?.forEach {
                val list = ArrayList<String>()
                val id = it.toString()
                list.add(id)
                results.add(Contact(id, list))
            }

            return@fromCallable Contacts(SocialGraphUtils.ServiceType.TWITTER, session.userId.toString(), results)
        }
    }

    override fun createHeaderItem(): Item.ServiceHeader = Item.ServiceHeader(SocialGraphUtils.ServiceType.TWITTER)
}
