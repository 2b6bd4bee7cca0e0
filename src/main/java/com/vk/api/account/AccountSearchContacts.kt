/*
 * Sends the service name, the user's own contact and the ids of all contacts, and turns each item
 * of the response into a UserProfile.
 */
package com.vk.api.account

import com.vk.api.base.ApiRequest
import com.vk.dto.common.Contact
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** The users behind contacts of another network ("twitter", "facebook"); links the user's own account there. */
class AccountSearchContacts(service: String, myContact: String, contacts: List<Contact>) :
    ApiRequest<List<UserProfile>>("account.searchContacts") {
    init {
        param("service", service)
        param("mycontact", myContact)
        // A contact with several ids adds all of them: contacts with ids [a, b] and [c] send
        // "a,b,c", and an empty list sends an empty string.
        param("contacts", contacts.flatMap { it.ids }.joinToString(","))
    }

    override fun parse(json: JSONObject): List<UserProfile> {
        val items = json.getJSONObject("response").getJSONArray("items")
        return (0 until items.length()).map { UserProfile(items.getJSONObject(it)) }
    }
}
