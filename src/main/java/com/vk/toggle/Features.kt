/*
 * Feature switches with their defaults, read by FeatureManager under the lowercased name.
 */
package com.vk.toggle

object Features {
    enum class Type(val defaultOn: Boolean) {
        FEATURE_MEMORIES_ENABLED(false),
        FEATURE_WISHLIST_ENTRY_POINT(true),
        FEATURE_SHARE_MSGS_ON_INVITE(true)
    }
}
