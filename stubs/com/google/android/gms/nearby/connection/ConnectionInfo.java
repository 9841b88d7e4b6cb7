// Stand-in for Nearby Connections (a device service): the members NearBy calls.
package com.google.android.gms.nearby.connection;

public final class ConnectionInfo {
    private final String endpointName;

    ConnectionInfo(String endpointName) {
        this.endpointName = endpointName;
    }

    public String getEndpointName() {
        return endpointName;
    }
}
