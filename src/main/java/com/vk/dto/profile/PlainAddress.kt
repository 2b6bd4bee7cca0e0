package com.vk.dto.profile

/** An address known by its id only (its place in the nearest-first order). */
class PlainAddress(val id: Int)
