// Stand-in for Nearby Connections (a device service): the members NearBy calls.
package com.google.android.gms.nearby.connection;

public final class ConnectionInfo {
    private final String endpointName;
    private final boolean incoming;

    ConnectionInfo(String endpointName, boolean incoming) {
        this.endpointName = endpointName;
        this.incoming = incoming;
    }

    public String getEndpointName() {
        return endpointName;
    }

    /** True on the side that received the connection request. */
    public boolean isIncomingConnection() {
        return incoming;
    }
}
