package com.vk.dto.common

/** A contact found in another network or address book: its name and the ids (or phones) it is known by. */
data class Contact(val name: String, val ids: List<String>)
