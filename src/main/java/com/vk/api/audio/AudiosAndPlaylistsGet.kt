/*
 * Reads both lists from one response object; VKList builds each list with a mapper for its item
 * type.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import org.json.JSONObject

/** An owner's first audios and playlists, in one call. */
class AudiosAndPlaylistsGet(ownerId: Int, count: Int) : ApiRequest<AudiosAndPlaylistsGet.Result>("audio.getAudiosAndPlaylists") {
    class Result(val audios: List<MusicTrack>, val playlists: List<Playlist>)

    init {
        param("owner_id", ownerId)
        param("count", count)
    }

    /**
     * Both "audios" and "playlists" must be objects in the response, or getJSONObject throws.
     */
    override fun parse(json: JSONObject) = json.getJSONObject("response").let {
        Result(VKList(it.getJSONObject("audios")) { a -> MusicTrack(a) }, VKList(it.getJSONObject("playlists")) { p -> Playlist(p) })
    }
}
