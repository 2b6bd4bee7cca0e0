/*
 * A single bus shared by the whole process.
 */
package common.rx.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** App-wide event bus: any object posted reaches every subscriber of events. */
class RxBus private constructor() {
    /**
     * Serialized, so posts from several threads reach subscribers one at a time. A publish subject
     * gives subscribers only the events posted after they subscribe.
     */
    private val subject = PublishSubject.create<Any>().toSerialized()

    val events: Observable<Any>
        get() = subject

    fun post(event: Any) = subject.onNext(event)

    companion object {
        @JvmStatic
        val instance = RxBus()

        @JvmStatic
        fun instance() = instance
    }
}
