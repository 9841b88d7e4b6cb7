// Stand-in for Nearby Connections (a device service): the clients of one process reach each other.
package com.google.android.gms.nearby;

import android.content.Context;

import com.google.android.gms.nearby.connection.ConnectionsClient;

public final class Nearby {
    /** Each call is a new endpoint, as each device is. */
    public static ConnectionsClient getConnectionsClient(Context context) {
        return new ConnectionsClient();
    }
}
