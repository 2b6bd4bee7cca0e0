/*
 * Runs each batch upload on the IO scheduler under an ongoing, indeterminate notification with its
 * own id, and handles the result on the main thread. On success it shows the finish info
 * registered through setNotification, or removes the notification if none was registered, and
 * posts Done on the RxBus. On failure it cancels the notification and shows the error in a toast.
 */
package com.dalsaza.lite.upload

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.dalsaza.lite.R
import com.dalsaza.lite.upload.tasks.BatchUploadTask
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import com.vk.dto.photo.Photo
import common.rx.bus.RxBus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.WeakHashMap

/**
 * Runs uploads in the background with a progress notification; when one ends, its notification
 * says so and Done(task, photos) goes out on the RxBus.
 */
object Upload {
    class Done(val task: BatchUploadTask, val photos: List<Photo>)

    private const val CHANNEL = "uploads"
    /**
     * Keyed weakly by task. The running observable holds the task, so the entry lives at least
     * until start removes it on success.
     */
    private val notifications = WeakHashMap<BatchUploadTask, UploadNotification.Info>()
    /**
     * Each start takes the next id, so uploads running at the same time get separate
     * notifications.
     */
    private var nextId = 1

    @JvmStatic
    fun setNotification(task: BatchUploadTask, info: UploadNotification.Info) {
        notifications[task] = info
    }

    @JvmStatic
    fun start(task: BatchUploadTask) {
        val context = AppContextHolder.context
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist from API 26 on; creating a channel with an existing id again
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.uploading_photo), NotificationManager.IMPORTANCE_LOW))
        }
        val id = nextId++
        manager.notify(id, NotificationCompat.Builder(context, CHANNEL).setSmallIcon(R.drawable.ic_add_32)
            .setContentTitle(task.title).setProgress(0, 0, true).setOngoing(true).build())
        // task.run blocks while it uploads, so it runs on the IO scheduler; the results come back
        // on the main thread, where the toast is shown.
        Observable.fromCallable { task.run() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ photos ->
                val info = notifications.remove(task)
                // setNotification must be called before the task finishes, or the progress
                // notification just disappears with no finish message.
                if (info == null) manager.cancel(id)
                else manager.notify(id, NotificationCompat.Builder(context, CHANNEL).setSmallIcon(R.drawable.ic_add_32)
                    .setContentTitle(info.title).setContentText(info.message).setContentIntent(info.intent).setAutoCancel(true).build())
                RxBus.instance.post(Done(task, photos))
            }, {
                manager.cancel(id)
                ToastUtils.showMessage(it.message ?: it.toString())
            })
    }
}
