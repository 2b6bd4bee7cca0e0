/*
 * Holds the data for a finished upload, which Upload shows in place of the progress notification
 * when a task succeeds.
 */
package com.dalsaza.lite.upload

import android.app.PendingIntent

object UploadNotification {
    /** What the notification says when the upload is done, and where a tap on it leads. */
    class Info(val title: String, val message: String, val intent: PendingIntent)
}
