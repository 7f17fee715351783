package com.prinera.customer.mr_drive;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.prinera.customer.mr_drive.socket.SocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.DeviceGeocoder;
import stubs.TaxiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a customer's device would, the host's part and no more: the stand-in servers
 * of stubs/, a signed-in customer's prefs, the permissions granted, the real SocketService there
 * to bind, HomeActivity launched, then one location fix and the address the device finds for it.
 * It prints what the screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class StartApp {

    /** Grants the permissions, then opens Home for the signed-in customer. */
    public static ActivityController<HomeActivity> launch(String token) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        return open(token);
    }

    /**
     * Saves the customer's session as the login screen would, then opens Home. Robolectric never
     * creates a bound service itself: the host registers the real one, and creates it once Home has
     * asked to bind, as a device would.
     */
    public static ActivityController<HomeActivity> open(String token) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("mr_drive_customer", Context.MODE_PRIVATE).edit()
                .putString("oauth_token", token).putString("first_name", "Asha").putString("last_name", "Rao")
                .putString("customer_photo", URI.create(System.getProperty("mr_drive.api_url")).resolve("/images/driver_a.png").toString())
                .commit();
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SocketService.class), service.get().onBind(null));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).create().start();
        service.create();
        return home.postCreate(null).resume().visible();
    }

    /** The device gets a GPS fix, and its geocoder finds the address (null: none) for it. */
    public static void deliverFix(double latitude, double longitude, String address) {
        DeviceGeocoder.answer(address);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            SystemClock.sleep(10);
        }
        return false;
    }

    public static GoogleMap map(HomeActivity home) {
        return ReflectionHelpers.getField(home, "mMap");
    }

    @Test
    public void start() throws Exception {
        TaxiServer server = TaxiServer.start();
        try {
            final HomeActivity home = launch("token-customer-one").get();
            final TextView pickup = home.findViewById(R.id.from_location);
            deliverFix(12.9716, 77.5946, "MG Road, Bengaluru");
            final RecyclerView categories = home.findViewById(R.id.recycler_view);
            waitFor(() -> !map(home).markers.isEmpty() && categories.getAdapter().getItemCount() > 0
                    && !"Loading...".contentEquals(pickup.getText()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Each cab's marker is added once its image has loaded.
            long drawn = System.currentTimeMillis() + 2000;
            waitFor(() -> System.currentTimeMillis() > drawn);
            RadioGroup types = home.findViewById(R.id.car_type);
            System.out.println("== Home ==");
            System.out.println("Title: " + home.getSupportActionBar().getTitle());
            System.out.println("Drawer header: " + ((TextView) home.findViewById(R.id.username)).getText());
            System.out.println("Pickup: " + pickup.getText());
            System.out.println("Service type: " + ((RadioButton) home.findViewById(types.getCheckedRadioButtonId())).getText());
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < categories.getChildCount(); i++) {
                names.append(((TextView) categories.getChildAt(i).findViewById(R.id.cab_name)).getText()).append(' ');
            }
            System.out.println("Cab categories: " + names);
            System.out.println("Cabs on the map: " + map(home).markers.size());
            System.out.println("Track Ride shown: " + (home.findViewById(R.id.ride_track).getVisibility() == View.VISIBLE));
        } finally {
            server.stop();
        }
    }
}
