// Stand-in for the messaging engine's chat member and its kinds (the engine is not served).
package com.vk.im.engine.models

enum class MemberType { PROFILE, GROUP }

/** A chat member: a user (PROFILE) or a community (GROUP), by its positive id. */
class Member(private val type: MemberType, private val id: Int) {
    fun memberType() = type

    fun memberId() = id
}
