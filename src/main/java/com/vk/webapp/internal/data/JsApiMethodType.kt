/*
 * Names the page-to-app calls; methodName is the exact string a page sends, so it must match the
 * page side letter for letter.
 */
package com.vk.webapp.internal.data

/** The calls a page makes to the app, by the name the page calls them. */
enum class JsApiMethodType(val methodName: String) {
    /**
     * Only FRIENDS_SEARCH, GET_EMAIL and GET_GEODATA have commands in VkUiCommands.
     */
    FRIENDS_SEARCH("VKWebAppGetFriends"),
    GET_EMAIL("VKWebAppGetEmail"),
    GET_GEODATA("VKWebAppGetGeodata"),
    OPEN_CONTACTS("VKWebAppOpenContacts"),
    PROFILE_EDIT_SUCCESS("VKWebAppProfileEditSuccess"),
    LIBVERIFY_REQUEST("VKWebAppLibverifyRequest"),
    LIBVERIFY_CHECK("VKWebAppLibverifyCheck"),
    USERS_SEARCH("VKWebAppUsersSearch"),
    SHOW_REQUEST_BOX("VKWebAppShowRequestBox"),
    SHOW_ORDER_BOX("VKWebAppShowOrderBox"),
    SHOW_INVITE_BOX("VKWebAppShowInviteBox"),
    SHOW_LEADER_BOARD_BOX("VKWebAppShowLeaderBoardBox")
}
