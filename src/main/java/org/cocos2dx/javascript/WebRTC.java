/*
 * Opens a socket.io connection when constructed and reports its socket id once the server accepts
 * it. A match request, from start or startRank, is answered by a "host" event that fixes this
 * side's role and creates the peer connection. The host also creates both data channels and an
 * offer. Session descriptions and ICE candidates then go through the server as "signal" events in
 * both directions. The game starts when the reliable channel opens, and messages cross as UTF-8
 * text.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * Online transport of NetPlay: the game server gives the id, pairs the players and relays their
 * signals; the game data goes through two WebRTC data channels, one reliable and one not, that the
 * host opens with its offer.
 */
public class WebRTC implements PeerConnection.Observer, SdpObserver {
    /**
     * Implemented by the owner; socket.io and WebRTC call it from their own threads, not from the
     * thread that called into this class.
     */
    public interface RtcListener {
        void RtcCallReady(String callerId);
        void RtcSetHost(Boolean host);
        void RtcStartGame();
        void RtcMessage(String msg);
        void RtcStatusChanged(String state);
    }

    private static final String TAG = "WebRTC";
    /**
     * Both peers create and recognise the reliable channel by this label, so both sides must use
     * the same text.
     */
    private static final String RELIABLE = "reliable";
    private final RtcListener mListener;
    private final PeerConnectionFactory factory;
    private final Socket socket;
    /**
     * Null until the server's "host" event arrives; onSignal uses it without a check, so a
     * "signal" must never come before "host".
     */
    private PeerConnection peer = null;
    /**
     * Both channel fields stay null until onDataChannel assigns them; send ignores a null channel,
     * so messages pushed earlier are dropped.
     */
    private DataChannel channel = null;
    private DataChannel channelR = null;

    public WebRTC(RtcListener listener, String host, Context context) {
        mListener = listener;
        // The factory must be initialised before the builder below can create it.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions());
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        try {
            socket = IO.socket(host);
        } catch (URISyntaxException e) {
            // The bad address is rethrown unchecked, so the constructor declares no checked
            // exception.
            throw new IllegalArgumentException(host, e);
        }
        // the server gives the id when it accepts the connection
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mListener.RtcCallReady(socket.id());
            }
        }).on("host", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                onHost((Boolean) args[0]);
            }
        }).on("signal", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    // A malformed signal is printed and dropped; the connection then waits for the
                    // next one.
                    onSignal((JSONObject) args[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).on("leave", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mListener.RtcStatusChanged("DISCONNECTED");
            }
        });
        // Connects only after every listener is registered, so the connect event cannot fire
        // unheard.
        socket.connect();
    }

    // Random match: the server pairs two players of the same game type
    public void start(String gameType, int playerType) {
        // The server answers a successful pairing with the "host" event handled by onHost.
        socket.emit("random", gameType, playerType);
    }

    // Rank match: the server pairs the nearest rank of the same game type
    public void startRank(String gameType, int rank) {
        socket.emit("rank", gameType, rank);
    }

    public void pushMessage(String msg) {
        // Goes over the channel that has no retransmits and no ordering, so a message may be lost
        // or arrive out of order.
        send(channel, msg);
    }

    public void pushMessageR(String msg) {
        send(channelR, msg);
    }

    public void onDestroy() {
        if (peer != null) {
            peer.close();
        }
        socket.disconnect();
    }

    private void send(DataChannel dc, String msg) {
        if (dc != null) {
            // The false flag marks the buffer as text rather than binary.
            dc.send(new DataChannel.Buffer(ByteBuffer.wrap(msg.getBytes(Charset.forName("UTF-8"))), false));
        }
    }

    private void onHost(boolean host) {
        mListener.RtcSetHost(host);
        // No STUN or TURN servers are given, so only the device's own addresses become candidates.
        peer = factory.createPeerConnection(new ArrayList<PeerConnection.IceServer>(), this);
        if (host) {
            DataChannel.Init init = new DataChannel.Init();
            init.ordered = false;
            init.maxRetransmits = 0;
            // A peer's observer reports only channels created by the remote side, so the host
            // passes its own channels to onDataChannel itself.
            onDataChannel(peer.createDataChannel("unreliable", init));
            onDataChannel(peer.createDataChannel(RELIABLE, new DataChannel.Init()));
            // The offer is made after the channels exist, so that it carries the data section the
            // other side needs.
            peer.createOffer(this, new MediaConstraints());
        }
    }

    private void onSignal(JSONObject signal) throws JSONException {
        // Candidate signals are told apart from session descriptions by the "candidate" key alone.
        if (signal.has("candidate")) {
            // sdpMLineIndex was sent as a string by onIceCandidate; getInt parses it, for example
            // "0" becomes 0.
            peer.addIceCandidate(new IceCandidate(signal.getString("sdpMid"), signal.getInt("sdpMLineIndex"), signal.getString("candidate")));
            return;
        }
        // valueOf needs the exact enum name that the other side sent with sdp.type.name(), such as
        // "OFFER".
        SessionDescription.Type type = SessionDescription.Type.valueOf(signal.getString("type"));
        peer.setRemoteDescription(this, new SessionDescription(type, signal.getString("sdp")));
        if (type == SessionDescription.Type.OFFER) {
            // Only an offer needs a reply; a received answer is just set as the remote
            // description.
            peer.createAnswer(this, new MediaConstraints());
        }
    }

    /**
     * Takes alternating keys and values, so an odd count overruns the array. Every value is sent
     * as a string.
     */
    private void signal(String... keysAndValues) {
        try {
            JSONObject signal = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                signal.put(keysAndValues[i], keysAndValues[i + 1]);
            }
            socket.emit("signal", signal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        // Runs for both the host's offer and the other side's answer: the description is set
        // locally and then relayed through the server.
        peer.setLocalDescription(this, sdp);
        signal("type", sdp.type.name(), "sdp", sdp.description);
    }

    @Override
    public void onSetSuccess() {
        Log.d(TAG, "description set");
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        signal("candidate", candidate.sdp, "sdpMid", candidate.sdpMid, "sdpMLineIndex", String.valueOf(candidate.sdpMLineIndex));
    }

    // The host's channels when it makes them, the other side's when they arrive
    @Override
    public void onDataChannel(final DataChannel dc) {
        // Any channel with a label other than RELIABLE is stored as the unordered one.
        if (RELIABLE.equals(dc.label())) {
            channelR = dc;
        } else {
            channel = dc;
        }
        dc.registerObserver(new DataChannel.Observer() {
            @Override
            public void onStateChange() {
                Log.d(TAG, dc.label() + " " + dc.state());
                // Only the reliable channel's opening starts the game; the other channel may still
                // be connecting at that point.
                if (dc == channelR && dc.state() == DataChannel.State.OPEN) {
                    mListener.RtcStartGame();
                }
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                // Copies the remaining bytes before decoding them as UTF-8.
                byte[] bytes = new byte[buffer.data.remaining()];
                buffer.data.get(bytes);
                mListener.RtcMessage(new String(bytes, Charset.forName("UTF-8")));
            }
        });
    }
}
