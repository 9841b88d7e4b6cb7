// Stand-in for WebRTC (native, cannot run here): the peer connections of one process reach each
// other. A description names the peer connection that made it, and a candidate the one that sent
// it, so two that have exchanged descriptions and candidates open the offerer's data channels to
// each other. Callbacks come on one signalling thread, as WebRTC's do.
package org.webrtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps a static name registry used only on the signalling thread; connect opens the offerer's
 * channels once both sides have set a local description and hold the other's name as remote
 * description and as last candidate. Unlike WebRTC, constraints are ignored, creating and setting
 * descriptions never fail, addIceCandidate always returns true, and Observer lacks the ICE and
 * signalling state callbacks.
 */
public class PeerConnection {
    public static class IceServer {
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onDataChannel(DataChannel dataChannel);
    }

    static final Executor signaling = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "signaling");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger count = new AtomicInteger();
    private static final Map<String, PeerConnection> connections = new HashMap<>(); // on the signalling thread
    private final String name = "peer" + count.incrementAndGet();
    private final Observer observer;
    private final List<DataChannel> channels = new ArrayList<>();
    private SessionDescription local;
    private String remote;
    private String candidate;
    private boolean open;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        final DataChannel channel = new DataChannel(label);
        signaling.execute(() -> channels.add(channel));
        return channel;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        create(sdpObserver, SessionDescription.Type.OFFER);
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        create(sdpObserver, SessionDescription.Type.ANSWER);
    }

    private void create(final SdpObserver sdpObserver, final SessionDescription.Type type) {
        signaling.execute(() -> sdpObserver.onCreateSuccess(new SessionDescription(type, name)));
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        signaling.execute(() -> {
            local = sdp;
            connections.put(name, this);
            sdpObserver.onSetSuccess();
            observer.onIceCandidate(new IceCandidate("data", 0, name));
            connect();
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        signaling.execute(() -> {
            remote = sdp.description;
            sdpObserver.onSetSuccess();
            connect();
        });
    }

    public boolean addIceCandidate(final IceCandidate iceCandidate) {
        signaling.execute(() -> {
            candidate = iceCandidate.sdp;
            connect();
        });
        return true;
    }

    private boolean ready() {
        return local != null && remote != null && remote.equals(candidate);
    }

    private void connect() {
        PeerConnection peer = connections.get(remote);
        if (open || !ready() || peer == null || !peer.ready() || !name.equals(peer.remote)) {
            return;
        }
        open = peer.open = true;
        PeerConnection offerer = local.type == SessionDescription.Type.OFFER ? this : peer;
        PeerConnection answerer = offerer == this ? peer : this;
        for (DataChannel channel : offerer.channels) {
            DataChannel answer = new DataChannel(channel.label());
            channel.peer = answer;
            answer.peer = channel;
            answerer.channels.add(answer);
            answerer.observer.onDataChannel(answer);
        }
        for (DataChannel channel : offerer.channels) {
            channel.setState(DataChannel.State.OPEN);
            channel.peer.setState(DataChannel.State.OPEN);
        }
    }

    /** Closes the data channels on both sides. */
    public void close() {
        signaling.execute(() -> {
            connections.remove(name);
            for (DataChannel channel : channels) {
                channel.setState(DataChannel.State.CLOSED);
                if (channel.peer != null) {
                    channel.peer.setState(DataChannel.State.CLOSED);
                }
            }
        });
    }
}
