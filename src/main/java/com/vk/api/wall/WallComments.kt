/*
 * Wall requests for reading an owner's newest posts, reading a post's comments and adding a
 * comment. The comment reader asks for extended data, builds one id-to-name map from the profiles
 * and groups it gets back, and gives each comment the name that matches its from_id.
 */
package com.vk.api.wall

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.wall.comments.Comment
import com.vk.wall.comments.Post
import org.json.JSONObject

/** The newest posts on an owner's wall. */
class WallGet(ownerId: Int, count: Int) : ApiRequest<VKList<Post>>("wall.get") {
    init {
        param("owner_id", ownerId)
        param("count", count)
    }

    /**
     * Each item of the response object becomes a Post in a counted list.
     */
    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { Post(it) }
}

/** A post's comments, oldest first, with their authors' names. */
class WallGetComments(ownerId: Int, postId: Int, offset: Int, count: Int) : ApiRequest<VKList<Comment>>("wall.getComments") {
    init {
        param("owner_id", ownerId)
        param("post_id", postId)
        param("offset", offset)
        param("count", count)
        // The profiles and groups read below come with extended 1; without them every author name
        // is empty.
        param("extended", 1)
    }

    override fun parse(json: JSONObject): VKList<Comment> {
        val response = json.getJSONObject("response")
        val names = HashMap<Int, String>()
        // Users are stored under their positive id, with first and last name joined by a space.
        response.optJSONArray("profiles")?.let { for (i in 0 until it.length()) it.getJSONObject(i).run { names[getInt("id")] = "${getString("first_name")} ${getString("last_name")}" } }
        // Communities are stored under their negated id to match the negative from_id on a
        // community's comment, so group 7 is stored under -7.
        response.optJSONArray("groups")?.let { for (i in 0 until it.length()) it.getJSONObject(i).run { names[-getInt("id")] = getString("name") } }
        // An author found in neither array gets an empty name instead of failing the parse.
        return VKList(response) { Comment(it, names[it.getInt("from_id")] ?: "") }
    }
}

/** Adds a comment to a post, as a reply to another comment and/or on behalf of a community. */
class WallCreateComment(ownerId: Int, postId: Int, message: String, replyTo: Int?, fromGroup: Int?) : ApiRequest<Int>("wall.createComment") {
    init {
        param("owner_id", ownerId)
        param("post_id", postId)
        param("message", message)
        param("reply_to_comment", replyTo)
        param("from_group", fromGroup)
    }

    /**
     * The new comment's id is read from inside the response object; a missing one throws.
     */
    override fun parse(json: JSONObject) = json.getJSONObject("response").getInt("comment_id")
}
