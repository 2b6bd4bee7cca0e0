/*
 * Each task is pending at most once, because schedule first cancels the earlier one. After the
 * delay, a start step arms an idle hook and a timeout, and whichever fires first runs the task.
 */
package core.idle.tasks

import android.os.Handler
import android.os.Looper
import android.os.MessageQueue

/**
 * Runs a task on the main thread once it is idle, no sooner than the delay; if it is not idle
 * within the timeout after that, the task runs anyway.
 */
object IdleTaskHandler {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Maps each task to its start step and idle hook; a task is in here only until it runs or is
     * cancelled.
     */
    private val pending = HashMap<Runnable, Pair<Runnable, MessageQueue.IdleHandler>>()

    @JvmStatic
    fun schedule(task: Runnable, delayMillis: Long, timeoutMillis: Long) {
        cancel(task)
        // Returning false drops the hook after its one call.
        val idle = MessageQueue.IdleHandler {
            run(task)
            false
        }
        val start = Runnable {
            Looper.myQueue().addIdleHandler(idle)
            handler.postDelayed({ run(task) }, timeoutMillis)
        }
        pending[task] = start to idle
        handler.postDelayed(start, delayMillis)
    }

    @JvmStatic
    fun cancel(task: Runnable) {
        val (start, idle) = pending.remove(task) ?: return
        handler.removeCallbacks(start)
        Looper.getMainLooper().queue.removeIdleHandler(idle)
    }

    private fun run(task: Runnable) {
        // Whichever of the idle hook and the timeout comes second finds the task gone and does
        // nothing.
        if (pending.containsKey(task)) {
            cancel(task)
            task.run()
        }
    }
}
