// Stand-in for the messaging engine's member helpers (the engine is not served).
package com.vk.im.engine.utils

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType

/** An owner id as a member: negative ids are communities. */
fun Int.toMember() = if (this < 0) Member(MemberType.GROUP, -this) else Member(MemberType.PROFILE, this)
