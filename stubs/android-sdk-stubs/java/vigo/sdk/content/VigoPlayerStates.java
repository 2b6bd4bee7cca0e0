// Stand-in for the video-quality stats SDK's player states (the SDK is not served).
package vigo.sdk.content;

public enum VigoPlayerStates {
    STATE_IDLE, STATE_BUFFERING, STATE_READY, STATE_ENDED
}
