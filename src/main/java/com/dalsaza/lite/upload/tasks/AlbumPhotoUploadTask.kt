/*
 * Uploads one photo file synchronously, blocking the calling thread. It asks the API for an upload
 * address, posts the file there as a URL-encoded form, and passes the server's reply to the save
 * request, returning the photos that request yields. Any file, network or API error is thrown to
 * the caller.
 */
package com.dalsaza.lite.upload.tasks

import android.util.Base64
import com.vk.api.photos.PhotosGetUploadServer
import com.vk.api.photos.PhotosSave
import com.vk.dto.photo.Photo
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Uploads one photo file into an album: upload address, the file sent there, then the save call. */
class AlbumPhotoUploadTask(
    private val file: String,
    private val albumId: Int,
    private val ownerId: Int,
    private val caption: String,
    private val fromCamera: Boolean
) {
    fun run(): List<Photo> {
        val uploadUrl = PhotosGetUploadServer(albumId, ownerId).execSync()
        val bytes = File(file).readBytes()
        // The whole file is read into memory and Base64-encoded without line breaks. It is then
        // URL-encoded because Base64 uses '+', '/' and '='; for example, 3 MB of bytes become
        // about 4 MB of text before escaping.
        val body = "photo=" + URLEncoder.encode(Base64.encodeToString(bytes, Base64.NO_WRAP), "UTF-8") +
            "&name=" + URLEncoder.encode(File(file).name, "UTF-8")
        val connection = URL(uploadUrl).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(body.toByteArray()) }
        val answer = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        // An error object in the reply becomes an exception carrying its error_msg; through Upload
        // that text ends up in a toast.
        answer.optJSONObject("error")?.let { throw IllegalStateException(it.optString("error_msg")) }
        // If the reply wraps its data in a response object, that object is passed on; otherwise
        // the whole reply is passed.
        return PhotosSave(albumId, ownerId, caption, answer.optJSONObject("response") ?: answer).execSync()
    }
}
