/*
 * Creates and checks media files under the app's private files and cache directories.
 */
package lib.shared.core.files

import com.vk.core.util.AppContextHolder
import java.io.File

/** The app's media files: new story videos, temporary and overlay videos. */
object FileUtils {
    private val VIDEO_EXTENSIONS = setOf("mp4", "mov", "webm", "3gp", "mkv")

    /**
     * createTempFile adds a unique part to the name, e.g. story_12345.mp4 in files/videos; the
     * folder is created first when it is missing.
     */
    private fun newFile(dir: String, prefix: String): File {
        val folder = File(AppContextHolder.context.filesDir, dir).also { it.mkdirs() }
        return File.createTempFile(prefix, ".mp4", folder)
    }

    @JvmStatic
    fun newVideoFile() = newFile("videos", "story_")

    @JvmStatic
    fun newTempVideoFile(): File = File.createTempFile("tmp_", ".mp4", AppContextHolder.context.cacheDir)

    @JvmStatic
    fun newOverlayVideoFile() = newFile("overlays", "overlay_")

    /** Makes the file's folder and an empty file there. */
    @JvmStatic
    fun prepareFile(file: File?) {
        // Does nothing for null; a file that already exists is left as it is.
        file ?: return
        file.parentFile?.mkdirs()
        if (!file.exists()) file.createNewFile()
    }

    @JvmStatic
    fun isVideo(file: File?) = file != null && file.extension.lowercase() in VIDEO_EXTENSIONS

    @JvmStatic
    fun delete(file: File?) {
        file?.delete()
    }
}
