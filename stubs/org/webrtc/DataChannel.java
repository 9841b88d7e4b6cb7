// Stand-in for WebRTC (native, cannot run here): the members WebRTC calls.
// Reliable or not, every message sent while open is delivered, in order.
package org.webrtc;

import java.nio.ByteBuffer;

/**
 * Copies each sent buffer and hands it to the peer's observer on the shared signalling thread;
 * unlike WebRTC, its State has no CLOSING and its Observer no onBufferedAmountChange.
 */
public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmits = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSED }

    private final String label;
    private volatile State state = State.CONNECTING;
    private Observer observer;
    DataChannel peer; // the other side's channel, set on the signalling thread

    DataChannel(String label) {
        this.label = label;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public boolean send(final Buffer buffer) {
        if (state != State.OPEN) {
            return false;
        }
        ByteBuffer data = ByteBuffer.allocate(buffer.data.remaining());
        data.put(buffer.data.duplicate()).flip();
        final Buffer copy = new Buffer(data, buffer.binary);
        PeerConnection.signaling.execute(() -> {
            if (peer.state == State.OPEN) {
                peer.observer.onMessage(copy);
            }
        });
        return true;
    }

    void setState(State state) {
        if (this.state != state) {
            this.state = state;
            if (observer != null) {
                observer.onStateChange();
            }
        }
    }
}
