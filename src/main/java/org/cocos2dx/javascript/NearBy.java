/*
 * Pairs this device with one nearby opponent through the Google Play services Nearby Connections
 * API and exchanges text messages with it. start() makes the device advertise and discover under
 * SERVICE_ID at the same time. A discovered endpoint with that service id gets a connection
 * request, and every initiated connection is accepted. The callbacks choose a host by comparing
 * name byte lengths, and the first successful connection stops both searches and stores the
 * opponent in enemyId. pushMessage and pushMessageR send only while enemyId is non-empty, and
 * destroy() nulls the client and the listener, which also halts pending discovery retries.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.nio.charset.Charset;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class NearBy
{
    private final String TAG = "NearBy";
    /**
     * The point-to-point strategy keeps exactly one peer connection, which matches the single
     * enemyId field.
     */
    public  final Strategy STRATEGY = Strategy.P2P_POINT_TO_POINT;
    public  final String SERVICE_ID = "8BitVS";
    private ConnectionsClient connectionsClient;
    private NearByListener mListener = null;
    /**
     * Used as the advertised and requesting endpoint name, and its byte length takes part in the
     * host decision.
     */
    private String playerName = "";
    /**
     * An empty value means there is no opponent; this gates sending, disconnectFromEndpoint and
     * the discovery retry.
     */
    private String enemyId = "";
    /**
     * Only BYTES payloads are forwarded to the listener. FILE and STREAM payloads are logged and
     * dropped, and transfer progress is ignored.
     */
    private final PayloadCallback payloadCallback = new PayloadCallback()
    {
        @Override
        public void onPayloadReceived(String endpointId, Payload payload)
        {
            if( payload.getType() == Payload.Type.BYTES )
            {
                // Bytes are decoded as UTF-8, while pushMessage encodes with the platform default
                // charset via getBytes().
                mListener.nearByMessage(new String(payload.asBytes(), Charset.forName("UTF-8")));
            }
            else if( payload.getType() == Payload.Type.FILE )
            {
                Log.i(TAG, "onPayloadReceived: Payload.Type.FILE");
            }
            else if( payload.getType() == Payload.Type.STREAM )
            {
                Log.i(TAG, "onPayloadReceived: Payload.Type.STREAM");
            }
        }
        @Override
        public void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update)
        {

        }
    };
    /**
     * Advertising under playerName lets the other device find this one. Failures are only logged,
     * so start() gives no error to the caller.
     */
    private void startAdvertising()
    {
        AdvertisingOptions advertisingOptions = new AdvertisingOptions.Builder().setStrategy(STRATEGY).build();
        connectionsClient.startAdvertising(playerName, SERVICE_ID, connectionLifecycleCallback, advertisingOptions)
                .addOnSuccessListener(
                new OnSuccessListener<Void>()
                {
                    @Override
                    public void onSuccess(Void unusedResult)
                    {
                        Log.i(TAG, "Advertise OK!");
                    }
                })
                .addOnFailureListener(
                new OnFailureListener()
                {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        // We were unable to start advertising.
                        Log.w(TAG, e.toString());
                    }
                });
    }
    /**
     * Runs alongside advertising, so whichever device discovers first sends the connection
     * request. A failure is logged and not retried here.
     */
    private void startDiscovery()
    {
        DiscoveryOptions discoverOpt = new DiscoveryOptions.Builder().setStrategy(STRATEGY).build();
        connectionsClient.startDiscovery(SERVICE_ID, endpointDiscoveryCallback,discoverOpt)
                .addOnSuccessListener(
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unusedResult) {
                                Log.i(TAG,"Discover OK!");
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // We're unable to start discovering.
                                Log.w(TAG,e.toString());
                            }
                        });
    }
    private final EndpointDiscoveryCallback endpointDiscoveryCallback = new EndpointDiscoveryCallback()
    {
        @Override
        public void onEndpointFound(@NonNull String endpointId, @NonNull DiscoveredEndpointInfo info)
        {
            Log.i(TAG, "onEndpointFound: endpoint found, connecting " + SERVICE_ID + ", " + info.getServiceId());
            String logInfo = "onEndpointFound: not match";
            // This check repeats the filter already given to startDiscovery as a guard; endpoints
            // with another service id are only logged.
            if (SERVICE_ID.equals(info.getServiceId()))
            {
                logInfo = "onEndpointFound: match";
                connectionsClient.requestConnection(playerName, endpointId,connectionLifecycleCallback)
                        .addOnSuccessListener(
                                new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void unusedResult) {
                                        Log.i(TAG,"requestConnection OK!");
                                    }
                                })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // Nearby Connections failed to initiate the connection.

                                        Log.w(TAG,e.toString());
                                        ApiException excep = (ApiException)e;
                                        int statusCode = excep.getStatusCode();
                                        // Only status code 8012 leads to a retry. Any other
                                        // failure is just logged, and discovery keeps running.
                                        if( statusCode == 8012)
                                        {
                                            connectionsClient.stopDiscovery();

                                            // retry discovery after a random delay unless a game has started or NearBy is destroyed
                                            final Timer retry = new Timer();
                                            // nextInt(9000) yields 0–8999, so the delay is
                                            // 500–9499 ms. Randomness makes it less likely that
                                            // both devices retry at the same moment.
                                            retry.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    // The Timer is used once, so cancelling it inside
                                                    // run releases its thread.
                                                    retry.cancel();
                                                    // A connection made meanwhile sets enemyId, and
                                                    // destroy() nulls the client; either one stops the
                                                    // retry.
                                                    if( enemyId.isEmpty() && connectionsClient != null )
                                                    {
                                                        startDiscovery();
                                                    }
                                                }
                                            }, new Random().nextInt(9000) + 500);
                                        }
                                    }
                                });
            }
            Log.i(TAG,logInfo);
        }
        @Override
        public void onEndpointLost(String endpointId)
        {
            Log.i(TAG,"onEndpointLost: endpoint lost "+endpointId);
        }
    };
    /**
     * Shared by advertising and requestConnection, so both incoming and outgoing connections pass
     * through here.
     */
    private final ConnectionLifecycleCallback connectionLifecycleCallback =
            new ConnectionLifecycleCallback()
            {
                @Override
                public void onConnectionInitiated(String endpointId, ConnectionInfo connectionInfo)
                {
                    Log.i(TAG,"onConnectionInitiated: accepting connection from "+connectionInfo.getEndpointName());
                    // on names of the same byte length, the side that received the request hosts
                    int mine = playerName.getBytes().length, theirs = connectionInfo.getEndpointName().getBytes().length;
                    mListener.nearBySetHost(mine > theirs || (mine == theirs && connectionInfo.isIncomingConnection()));
                    // Every initiated connection is accepted without any check, and incoming
                    // payloads are routed to payloadCallback.
                    connectionsClient.acceptConnection(endpointId, payloadCallback);
                }
                @Override
                public void onConnectionResult(String endpointId, ConnectionResolution result)
                {
                    if (result.getStatus().isSuccess())
                    {
                        Log.i(TAG,"onConnectionResult: connection successful");

                        // Stopping both searches right away prevents further endpoints from
                        // starting a second connection.
                        connectionsClient.stopDiscovery();
                        connectionsClient.stopAdvertising();
                        // Must be set before nearByStartGame so that messages sent from that
                        // callback pass the enemyId check.
                        enemyId = endpointId;
                        mListener.nearByStartGame();
                    }
                    else
                    {
                        Log.i(TAG,"onConnectionResult: connection failed");
                    }
                }
                @Override
                public void onDisconnected(String endpointId)
                {
                    Log.i(TAG,"onDisconnected: disconnected from the opponent");

                    // enemyId is left unchanged here, so it stays non-empty until start() clears
                    // it.
                    mListener.nearByStatusChanged("DISCONNECTED");
                }
            };

    /**
     * disconnect() must run first because it returns early once connectionsClient is null. Nulling
     * the client afterwards also stops any pending discovery retry.
     */
    public void destroy()
    {
        disconnect();
        connectionsClient = null;
        mListener = null;
    }
    public void disconnect()
    {
        if( connectionsClient==null )
        {
            return;
        }
        // disconnectFromEndpoint is called only when an opponent has been recorded. The stop calls
        // below run in either case, so they also end a search that never connected.
        if( !enemyId.isEmpty() )
        {
            connectionsClient.disconnectFromEndpoint(enemyId);
        }
        connectionsClient.stopDiscovery();
        connectionsClient.stopAdvertising();
        connectionsClient.stopAllEndpoints();
    }
    /**
     * The message is silently dropped when there is no client, it is empty, or there is no
     * opponent. The send result is not observed.
     */
    public void pushMessage(final String aMessage)
    {
        if( connectionsClient==null )
        {
            return;
        }
        if( aMessage.isEmpty() )
        {
            return;
        }
        if( enemyId.isEmpty() )
        {
            return;
        }
        // Encodes with the platform default charset, and the receiver decodes as UTF-8.
        Payload bytesPayload = Payload.fromBytes(aMessage.getBytes());
        connectionsClient.sendPayload( enemyId, bytesPayload);
    }
    /**
     * Same checks and send as pushMessage, but a failed send is logged.
     */
    public void pushMessageR(final String aMessage)
    {
        if( connectionsClient==null )
        {
            return;
        }
        if( aMessage.isEmpty() )
        {
            return;
        }
        if( enemyId.isEmpty() )
        {
            return;
        }
        Payload bytesPayload = Payload.fromBytes(aMessage.getBytes());
        connectionsClient.sendPayload( enemyId, bytesPayload)
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.w(TAG,e.toString());
                            }
                        });
    }
    /**
     * Clearing enemyId first lets the retry and the sending gates treat this as a fresh search.
     * Advertising and discovery both start at once.
     */
    public void start()
    {
        enemyId = "";
        startAdvertising();
        startDiscovery();
    }
    public interface NearByListener
    {
        void nearBySetHost(Boolean aIsHost);
        void nearByStartGame();
        void nearByMessage(String aMessage);
        void nearByStatusChanged(String aMessage);
    }
    /**
     * Only stores state and gets the client; nothing is advertised or discovered until start() is
     * called.
     */
    public NearBy(NearByListener aListener,String aPlayerName, Context aContext)
    {
        mListener = aListener;
        playerName = aPlayerName;
        connectionsClient = Nearby.getConnectionsClient(aContext);
    }
}
