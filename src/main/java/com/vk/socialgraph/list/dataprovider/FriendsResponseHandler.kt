/*
 * Turns a Graph API JSON array response into Contact entries in a list the caller owns, or stores
 * the response error in a shared holder for the caller to check afterwards.
 */
package com.vk.socialgraph.list.dataprovider

import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.vk.dto.common.Contact
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException

internal class FriendsResponseHandler(
    private val results: ArrayList<Contact>,
    private val errorHolder: Ref.ObjectRef<Any?>
) : GraphRequest.GraphJSONArrayCallback {

    override fun onCompleted(array: JSONArray?, response: GraphResponse?) {
        // The array is read only when response.error is null; otherwise nothing is added to results.
        if(response!!.error == null) {
            val size = array?.length() ?: 0
            for (i in 0 until size) {
                try {
                    val obj = array!!.getJSONObject(i)
                    // Any element that is not an object or lacks name or id throws JSONException
                    // and is skipped, so results may hold fewer contacts than the array has
                    // elements.
                    results.add(Contact(obj.getString("name"), listOf(obj.getString("id"))))
                } catch (ignored: JSONException) {
                }
            }
        } else {
            errorHolder.element = response.error
        }
    }
}
