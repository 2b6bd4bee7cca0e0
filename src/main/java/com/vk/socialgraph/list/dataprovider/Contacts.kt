package com.vk.socialgraph.list.dataprovider

import com.vk.dto.common.Contact
import com.vk.socialgraph.SocialGraphUtils

/** The contacts of the user (userId in that network) in another network. */
class Contacts(val serviceType: SocialGraphUtils.ServiceType, val userId: String, val contacts: List<Contact>)
