// Stand-in for the video-quality stats SDK's session (the SDK is not served). A session is built for
// a service id; started for a video, it reports the player's events and a heartbeat (buffered share,
// position, duration read from the app every 10 s on the given handler) to the log under the tag
// "Vigo" instead of to the stats service, until stopped.
package vigo.sdk;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import vigo.sdk.content.VigoPlayerStates;
import vigo.sdk.listeners.VigoHeartbeatDataProvider;
import vigo.sdk.listeners.VigoPlayerListener;

public class VigoSession {
    static final String TAG = "Vigo";
    private static final long HEARTBEAT_MS = 10_000;

    public static class Builder {
        public VigoSession build(String svcid) {
            return new VigoSession(svcid);
        }
    }

    private final String svcid;
    private String videoId;
    private Uri host;
    private Handler handler;
    private Runnable heartbeat;
    private boolean active;

    VigoSession(String svcid) {
        this.svcid = svcid;
    }

    void report(String event) {
        if (active) Log.i(TAG, svcid + " " + videoId + " " + event + (host == null ? "" : " host=" + host.getHost()));
    }

    public synchronized VigoPlayerListener startWithoutPlayer(Object player, String videoId, byte quality, boolean live,
                                                              VigoHeartbeatDataProvider provider, Handler handler) {
        this.videoId = videoId;
        this.handler = handler;
        active = true;
        report("start quality=" + quality + " live=" + live);
        heartbeat = new Runnable() {
            @Override
            public void run() {
                report("heartbeat buffered=" + provider.getBufferedPercentage() + " position=" + provider.getCurrentPosition()
                        + " duration=" + provider.getDuration());
                if (active) handler.postDelayed(this, HEARTBEAT_MS);
            }
        };
        handler.postDelayed(heartbeat, HEARTBEAT_MS);
        return new VigoPlayerListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, VigoPlayerStates state, long duration, long position, int buffered) {
                report("state " + state + " play=" + playWhenReady + " position=" + position);
            }

            @Override
            public void onTracksChanged(boolean auto, int bitrate, int height, long duration, long position) {
                report("tracks bitrate=" + bitrate + " height=" + height);
            }

            @Override
            public void onPlayerError(Throwable error) {
                report("error " + error);
            }

            @Override
            public void onPlayerRelease(long duration, long position) {
                report("release position=" + position);
            }

            @Override
            public void onPositionDiscontinuity(int reason, long contentPosition, long duration, long position) {
                report("seek reason=" + reason + " position=" + position);
            }

            @Override
            public void onPlayerPlay(long duration, long position) {
                report("play position=" + position);
            }

            @Override
            public void onPlayerPaused(long duration, long position) {
                report("pause position=" + position);
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                report("loading " + loading);
            }
        };
    }

    public synchronized void stop() {
        report("stop");
        active = false;
        if (handler != null) handler.removeCallbacks(heartbeat);
    }

    public synchronized void bitrateChange(Object track, byte quality, short height) {
        report("bitrate quality=" + quality + " height=" + height);
    }

    public synchronized void setHost(Uri host) {
        this.host = host;
    }
}
