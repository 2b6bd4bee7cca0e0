// Stand-in for the video-quality stats SDK's heartbeat source (the SDK is not served): what the app's
// player reports each heartbeat.
package vigo.sdk.listeners;

public interface VigoHeartbeatDataProvider {
    int getBufferedPercentage();

    long getCurrentPosition();

    long getDuration();
}
