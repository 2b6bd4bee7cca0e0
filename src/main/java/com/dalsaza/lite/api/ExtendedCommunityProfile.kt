/*
 * Reads a community's own fields from JSON once, at construction, with missing keys giving 0,
 * empty text or false. The section lists stay null until assigned, and the chats can only be
 * replaced through updateGroupChats.
 */
package com.dalsaza.lite.api

import com.vk.dto.articles.Article
import com.vk.dto.board.BoardTopic
import com.vk.dto.common.Good
import com.vk.dto.common.VideoFile
import com.vk.dto.common.data.VKList
import com.vk.dto.group.Group
import com.vk.dto.group.GroupChat
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.dto.narratives.Narrative
import com.vk.dto.photo.PhotoAlbum
import org.json.JSONObject

/** A community's page: its own fields, then each section's list as its request answers. */
class ExtendedCommunityProfile(json: JSONObject) {
    val id = json.optInt("id")
    val name: String = json.optString("name")
    val description: String = json.optString("description")
    val membersCount = json.optInt("members_count")
    /**
     * Only the value 1 counts as admin.
     */
    val isAdmin = json.optInt("is_admin") == 1
    /** The live cover: its stories, photos and videos, in order. */
    val coverItems: List<JSONObject> = json.optJSONObject("cover")?.optJSONArray("items")
        ?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } }.orEmpty()
    val addressesCount = json.optInt("addresses_count")
    var articles: List<Article>? = null
    var audios: List<MusicTrack>? = null
    var playlists: List<Playlist>? = null
    var topics: List<BoardTopic>? = null
    var goods: VKList<Good>? = null
    var groups: VKList<Group>? = null
    var narratives: VKList<Narrative>? = null
    var photos: VKList<PhotoAlbum>? = null
    /**
     * Stays 0 unless assigned; the constructor doesn't read it from JSON.
     */
    var photosCounter = 0
    var videos: VKList<VideoFile>? = null
    var groupChats: VKList<GroupChat>? = null
        private set

    fun updateGroupChats(chats: VKList<GroupChat>) {
        groupChats = chats
    }
}
