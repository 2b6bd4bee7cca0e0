/*
 * Holds a url and a description, either possibly null, behind plain getters.
 */
package com.vk.dto.common

/** A link shown as a search result: where it leads and what it says. */
class NamedActionLink(private val actionUrl: String?, private val description: String?) {
    fun getActionUrl() = actionUrl

    fun getDescription() = description
}
