/*
 * The sources for player state, content id and heartbeat time. A player change and a beat each
 * send a report at once, while the content id is only read when a snapshot is taken.
 */
package com.vk.reef.trackers

import android.os.SystemClock
import com.vk.reef.ReefStateSource
import com.vk.reef.SendRequestController
import com.vk.reef.dto.ReefRequestReason
import com.vk.reef.dto.ReefSnapshot

/** Whether the video player plays; each change is reported. */
class ReefPlayerTracker(private val requestController: SendRequestController) : ReefStateSource {
    @Volatile
    private var playing = false

    fun onPlayingChanged(isPlaying: Boolean) {
        // Set before the report so the snapshot it takes already shows the new state.
        playing = isPlaying
        requestController.sendRequest(this, ReefRequestReason.PLAYER_STATE_CHANGED)
    }

    override fun fillSnapshot(snapshot: ReefSnapshot) {
        snapshot.isPlaying = playing
    }
}

/** The content the player shows. */
class ReefContentStateTracker : ReefStateSource {
    /**
     * Volatile, so a value set on one thread is read by the thread that fills the snapshot.
     */
    @Volatile
    var contentId: String? = null

    override fun fillSnapshot(snapshot: ReefSnapshot) {
        snapshot.contentId = contentId
    }
}

/** Beats while content plays: each beat is reported with its time. */
class ReefHeartbeatTracker(private val requestController: SendRequestController) : ReefStateSource {
    fun beat() = requestController.sendRequest(this, ReefRequestReason.HEARTBEAT)

    override fun fillSnapshot(snapshot: ReefSnapshot) {
        // The time is read when the snapshot is taken, not at the beat, in milliseconds since boot
        // including deep sleep.
        snapshot.heartbeatTime = SystemClock.elapsedRealtime()
    }
}
