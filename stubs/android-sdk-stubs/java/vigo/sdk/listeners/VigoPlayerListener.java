// Stand-in for the video-quality stats SDK's player listener (the SDK is not served): the player
// events a session takes.
package vigo.sdk.listeners;

import vigo.sdk.content.VigoPlayerStates;

public interface VigoPlayerListener {
    void onPlayerStateChanged(boolean playWhenReady, VigoPlayerStates state, long duration, long position, int bufferedPercent);

    void onTracksChanged(boolean auto, int bitrate, int height, long duration, long position);

    void onPlayerError(Throwable error);

    void onPlayerRelease(long duration, long position);

    void onPositionDiscontinuity(int reason, long contentPosition, long duration, long position);

    void onPlayerPlay(long duration, long position);

    void onPlayerPaused(long duration, long position);

    void onLoadingChanged(boolean loading);
}
