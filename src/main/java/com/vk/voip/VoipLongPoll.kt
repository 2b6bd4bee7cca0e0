/*
 * Runs VoipPoll requests one after another while active. Each request asks from the last ts, and
 * each message it returns goes in order to VoipWrapper.
 */
package com.vk.voip

import com.vk.api.voip.VoipPoll
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/** Fetches the signalling messages sent to this user, round after round while a call lasts. */
class VoipLongPoll {
    /**
     * The position the last round returned; 0 before the first round.
     */
    private var ts = 0
    private var active = false
    private var round: Disposable? = null

    fun start() {
        if (active) return
        active = true
        next(0)
    }

    fun stop() {
        active = false
        round?.dispose()
    }

    private fun next(delayMs: Long) {
        // doFinally fires after success, error or disposal alike, so every round ends in its
        // finish action. Errors are only logged.
        round = VoipPoll(ts).toObservable()
            .delaySubscription(delayMs, TimeUnit.MILLISECONDS)
            .doFinally(PollAction(this))
            .subscribe({ result ->
                ts = result.ts
                for (m in result.messages) VoipWrapper.onSignalingMessage(m.fromId, m.payload)
            }, { com.vk.log.L.warn(it) })
    }

    companion object {
        const val ROUND_DELAY_MS = 500L

        /** A round ended, either way: the next starts while the poll is active. */
        @JvmStatic
        fun onPollFinished(poll: VoipLongPoll) {
            // Waits 500 ms before starting the next round; after stop, no further round starts.
            if (poll.active) poll.next(ROUND_DELAY_MS)
        }
    }
}
