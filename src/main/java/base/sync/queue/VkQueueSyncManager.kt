package base.sync.queue

import com.dalsaza.lite.auth.VKAccountManager
import com.vk.api.internal.ApiManager
import com.vk.queue.sync.CancellationSignal
import com.vk.queue.sync.QueueSyncManager
import lib.common.queue.events.QueueEvent
import java.util.concurrent.Executors

/** The signed-in user's event queue sync; a new account (or logout) shuts the old one down. */
object VkQueueSyncManager {
    private val executor = Executors.newCachedThreadPool()
    private var manager: QueueSyncManager? = null

    @Synchronized
    private fun manager(): QueueSyncManager {
        val uid = VKAccountManager.getCurrent().uid
        manager?.takeIf { it.userId == uid }?.let { return it }
        manager?.shutdown()
        return QueueSyncManager(uid, ApiManager(), executor).also { manager = it }
    }

    fun <T> subscribe(event: QueueEvent<T>, tag: Any? = null, successHandler: (T) -> Unit, errorHandler: ((Throwable) -> Unit)? = null): CancellationSignal =
        manager().subscribe(event, tag, null, successHandler, errorHandler)

    fun unsubscribe(tag: Any?) = manager().unsubscribeByTag(tag)

    /** On logout: all subscriptions end and the sync data is dropped. */
    @Synchronized
    fun shutdown() {
        manager?.shutdown()
        manager = null
    }
}
