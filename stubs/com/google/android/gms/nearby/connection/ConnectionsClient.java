// Stand-in for Nearby Connections (a device service): the clients of one process reach each other.
// Advertisers are found by discoverers of the same service id, also those that start later; a
// connection opens when both sides accept it; a second request between the same two endpoints,
// pending or open, fails with status 8012. Callbacks arrive on the main thread, as on a device.
package com.google.android.gms.nearby.connection;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Endpoints here are clients of one process, linked through a shared static map and told of events
 * by posts to the main looper; ids are the word endpoint plus a counter, and onEndpointLost is
 * never called.
 */
public class ConnectionsClient {
    private static final Map<String, ConnectionsClient> clients = new LinkedHashMap<>(); // by endpoint id
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String id;
    private final Map<String, Peer> peers = new HashMap<>(); // by endpoint id
    private String name;
    private String advertisedService;
    private ConnectionLifecycleCallback advertisingCallback;
    private String discoveredService;
    private EndpointDiscoveryCallback discoveryCallback;

    /** One side of a connection, pending until both sides accept. */
    private static final class Peer {
        final ConnectionsClient other;
        final ConnectionLifecycleCallback lifecycle;
        PayloadCallback payloads;
        boolean open;

        Peer(ConnectionsClient other, ConnectionLifecycleCallback lifecycle) {
            this.other = other;
            this.lifecycle = lifecycle;
        }
    }

    public ConnectionsClient() {
        synchronized (clients) {
            id = "endpoint" + clients.size();
            clients.put(id, this);
        }
    }

    /**
     * The options, and so the strategy, are ignored here.
     */
    public Task<Void> startAdvertising(String name, String serviceId, ConnectionLifecycleCallback callback,
                                       AdvertisingOptions options) {
        synchronized (clients) {
            this.name = name;
            advertisedService = serviceId;
            advertisingCallback = callback;
            for (ConnectionsClient client : clients.values()) {
                if (client != this && serviceId.equals(client.discoveredService)) {
                    client.found(this);
                }
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> startDiscovery(String serviceId, EndpointDiscoveryCallback callback, DiscoveryOptions options) {
        synchronized (clients) {
            discoveredService = serviceId;
            discoveryCallback = callback;
            for (ConnectionsClient client : clients.values()) {
                if (client != this && serviceId.equals(client.advertisedService)) {
                    found(client);
                }
            }
        }
        return Tasks.forResult(null);
    }

    private void found(final ConnectionsClient advertiser) {
        final EndpointDiscoveryCallback callback = discoveryCallback;
        final DiscoveredEndpointInfo info = new DiscoveredEndpointInfo(advertiser.advertisedService);
        main.post(() -> callback.onEndpointFound(advertiser.id, info));
    }

    public void stopAdvertising() {
        synchronized (clients) {
            advertisedService = null;
        }
    }

    public void stopDiscovery() {
        synchronized (clients) {
            discoveredService = null;
        }
    }

    public Task<Void> requestConnection(final String name, String endpointId, final ConnectionLifecycleCallback callback) {
        synchronized (clients) {
            // An unknown endpoint id gives a null client here and a NullPointerException below,
            // where the real client fails the task with status 8011.
            final ConnectionsClient other = clients.get(endpointId);
            if (peers.containsKey(endpointId)) {
                return Tasks.forException(new ApiException(new Status(8012))); // already connected to endpoint
            }
            peers.put(endpointId, new Peer(other, callback));
            other.peers.put(id, new Peer(this, other.advertisingCallback));
            final ConnectionLifecycleCallback otherCallback = other.advertisingCallback;
            final ConnectionInfo toOther = new ConnectionInfo(name, true);
            final ConnectionInfo toThis = new ConnectionInfo(other.name, false);
            main.post(() -> {
                callback.onConnectionInitiated(other.id, toThis);
                otherCallback.onConnectionInitiated(id, toOther);
            });
        }
        return Tasks.forResult(null);
    }

    public Task<Void> acceptConnection(String endpointId, PayloadCallback callback) {
        synchronized (clients) {
            final Peer mine = peers.get(endpointId);
            mine.payloads = callback;
            final Peer theirs = mine.other.peers.get(id);
            if (theirs != null && theirs.payloads != null) {
                mine.open = theirs.open = true;
                main.post(() -> {
                    theirs.lifecycle.onConnectionResult(id, new ConnectionResolution(new Status(0)));
                    mine.lifecycle.onConnectionResult(endpointId, new ConnectionResolution(new Status(0)));
                });
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> sendPayload(String endpointId, final Payload payload) {
        synchronized (clients) {
            Peer mine = peers.get(endpointId);
            final Peer theirs = mine == null || !mine.open ? null : mine.other.peers.get(id);
            if (theirs == null) {
                return Tasks.forException(new ApiException(new Status(8011))); // endpoint unknown
            }
            // Only onPayloadReceived is called here; the real client also reports transfer
            // progress through onPayloadTransferUpdate.
            main.post(() -> theirs.payloads.onPayloadReceived(id, payload));
        }
        return Tasks.forResult(null);
    }

    /** The other side is told; this side is not, as on a device. */
    public void disconnectFromEndpoint(String endpointId) {
        synchronized (clients) {
            Peer mine = peers.remove(endpointId);
            final Peer theirs = mine == null ? null : mine.other.peers.remove(id);
            if (theirs != null && theirs.open) {
                main.post(() -> theirs.lifecycle.onDisconnected(id));
            }
        }
    }

    /**
     * This stub only disconnects; the real call also stops advertising and discovery.
     */
    public void stopAllEndpoints() {
        synchronized (clients) {
            for (String endpointId : new ArrayList<>(peers.keySet())) {
                disconnectFromEndpoint(endpointId);
            }
        }
    }
}
