/*
 * Holds one socket.io connection per service instance; onCreate opens it with the customer's saved
 * oauth_token as a query parameter, and onDestroy closes it. Bound clients reach the instance
 * through LocalBinder and may call requestLocationUpdates, after which each fused-location fix is
 * emitted to the server. The two server events are turned into local broadcasts on
 * ACTION_BROADCAST. The socket and the location client are created only in onCreate, so
 * requestLocationUpdates and onDestroy both depend on onCreate having run first.
 */
package com.prinera.customer.mr_drive.socket;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * Keeps the customer's socket to the server while an activity is bound. It sends the customer's
 * location fixes as "customer_location" and broadcasts what the server says: the "code" event
 * ("404" for a token the server does not know) under CODE, and "ride_ended" as CODE "RIDE_ENDED"
 * with the ride's JSON under EXTRA_RIDE_ENDED.
 */
public class SocketService extends Service {

    public static final String ACTION_BROADCAST = SocketService.class.getName() + ".broadcast";
    public static final String EXTRA_RIDE_ENDED = SocketService.class.getName() + ".ride_ended";
    private static final String SOCKET_URL = "https://taxi-api.example";
    /**
     * One binder serves the whole life of the service; every bind gets this same object, so all
     * clients share one instance.
     */
    private final IBinder mBinder = new LocalBinder();
    private Socket mSocket;
    private FusedLocationProviderClient mFusedLocationClient;

    public class LocalBinder extends Binder {
        public SocketService getService() {
            return SocketService.this;
        }
    }

    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // One result can batch several fixes; each is sent as its own event, in the order the
            // result lists them.
            for (Location location : locationResult.getLocations()) {
                try {
                    JSONObject fix = new JSONObject();
                    fix.put("latitude", location.getLatitude());
                    fix.put("longitude", location.getLongitude());
                    mSocket.emit("customer_location", fix);
                } catch (JSONException e) {
                    Log.e("SocketService", e.toString());
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        IO.Options options = new IO.Options();
        // The token is read only once, here, so a token saved after the service starts is not sent
        // until a new instance is created.
        options.query = "oauth_token=" + getSharedPreferences("mr_drive_customer", MODE_PRIVATE).getString("oauth_token", "");
        try {
            // Read when the service starts, so runs can point it at this machine.
            mSocket = IO.socket(System.getProperty("mr_drive.socket_url", SOCKET_URL), options);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        mSocket.on("code", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                broadcast(new Intent(ACTION_BROADCAST).putExtra("CODE", String.valueOf(args[0])));
            }
        });
        mSocket.on("ride_ended", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The ride's JSON travels as a string, so receivers must parse it again; the fixed
                // CODE value tells this event apart from a "code" event.
                broadcast(new Intent(ACTION_BROADCAST).putExtra("CODE", "RIDE_ENDED")
                        .putExtra(EXTRA_RIDE_ENDED, String.valueOf(args[0])));
            }
        });
        mSocket.connect();
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Sends every fix from now on to the server; the caller holds the location permission.
     */
    public void requestLocationUpdates() {
        try {
            // Fixes are asked for every 10000 ms and delivered on the main looper. The same
            // callback object is later passed to removeLocationUpdates in onDestroy, which is how
            // that call finds this request.
            mFusedLocationClient.requestLocationUpdates(LocationRequest.create().setInterval(10000), mLocationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e("SocketService", "no location permission", e);
        }
    }

    @Override
    public void onDestroy() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        mSocket.disconnect();
        super.onDestroy();
    }
}
