// Stand-in for WebRTC (native, cannot run here): the members WebRTC calls.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();
}
