/*
 * Robolectric tests of HomeActivity against TaxiServer's answers: nearby cabs filtered by service
 * type, cab icons loaded off the main thread, the category list, booking with Ride Now, and the
 * ride-status button across resumes. Tests launch with a known token, bring the user near the
 * seeded cabs, then compare marker latitudes, dialogs or started activities. One test swaps the
 * API URL system property and restores it.
 */
package com.prinera.customer.mr_drive;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static com.prinera.customer.mr_drive.StartApp.deliverFix;
import static com.prinera.customer.mr_drive.StartApp.launch;
import static com.prinera.customer.mr_drive.StartApp.map;
import static com.prinera.customer.mr_drive.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cabs, categories, booking and ride status, against the taxi API stand-in. */
public class TaxiApiTest extends HostTest {

    /**
     * Clicking a service type view changes which cabs are drawn, as the latitude sets after each
     * click show.
     */
    private static void check(HomeActivity home, int serviceType) {
        home.findViewById(serviceType).performClick();
    }

    @Test
    public void nearbyCabsFollowTheServiceTypeAndGoWhenNoneAreNear() {
        HomeActivity home = launch("token-customer-one").get();
        deliverFix(NEAR_LAT, NEAR_LNG, "MG Road");
        // Cabs come from an asynchronous search; cabsOnMap then waits out the staggered drawing
        // before reading latitudes.
        assertTrue(waitFor(() -> map(home).markers.size() == 2));
        assertEquals(cabs(12.9752, 12.9661), cabsOnMap(home));

        check(home, R.id.rentals);
        assertEquals(cabs(12.9752, 12.9835), cabsOnMap(home));
        check(home, R.id.outstation);
        assertEquals(cabs(12.9835), cabsOnMap(home));

        // Far from every cab the search answers status false and the markers go.
        deliverFix(20.0, 80.0, "Nowhere");
        assertTrue(waitFor(() -> map(home).markers.isEmpty()));
    }

    @Test
    public void slowCabImagesDoNotHoldTheMainThread() {
        HomeActivity home = launch("token-customer-one").get();
        // Emptying the bitmap cache makes every cab icon a fresh fetch, which the server then
        // holds back five seconds.
        Ion.getDefault(home).getBitmapCache().clear();
        server.imageDelayMillis = 5000;
        long start = System.currentTimeMillis();
        deliverFix(NEAR_LAT, NEAR_LNG, "MG Road");
        assertTrue(waitFor(() -> !ReflectionHelpers.<List<?>>getField(home, "newcablist").isEmpty()));
        // Parsed cabs plus one idle second finishing well under 4000 ms of wall time shows the
        // main thread never waited on the five-second images; the markers still arrive later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(System.currentTimeMillis() - start < 4000);
        assertTrue(waitFor(() -> map(home).markers.size() == 2));
    }

    @Test
    public void cabCategoriesShowInTheList() {
        HomeActivity home = launch("token-customer-one").get();
        deliverFix(NEAR_LAT, NEAR_LNG, "MG Road");
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Rows are created asynchronously after the fix, so the test waits for both before reading
        // names in adapter order.
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        assertEquals("Prime", ((TextView) list.getChildAt(0).findViewById(R.id.cab_name)).getText().toString());
        assertEquals("Mini", ((TextView) list.getChildAt(1).findViewById(R.id.cab_name)).getText().toString());
    }

    @Test
    public void rideNowBooksAFreeCabOrSaysTheDriverIsUnavailable() {
        HomeActivity home = launch("token-customer-one").get();
        showRoute(home);
        // No premium cab near the pickup takes outstation rides.
        check(home, R.id.outstation);
        rideNow(home, 1);
        // The failed booking is shown as a SweetAlertDialog with the driver-unavailable text.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog));
        assertEquals("Driver Unavailable. Please Try Again", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());

        check(home, R.id.daily_rides);
        // Daily rides on the economy page finds a cab, and the server's booking id reaches
        // DriverConfirmation.
        rideNow(home, 0);
        assertTrue(waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent confirmation = shadowOf(home).getNextStartedActivity();
        assertEquals(DriverConfirmation.class.getName(), confirmation.getComponent().getClassName());
        assertEquals("1001", confirmation.getStringExtra("booking_id"));
    }

    @Test
    public void trackRideFollowsTheRideStatus() {
        ActivityController<HomeActivity> controller = launch("token-customer-one");
        HomeActivity home = controller.get();
        View track = home.findViewById(R.id.ride_track);

        // A rental on the economy page books the economy cab that takes rentals: Arjun's.
        showRoute(home);
        check(home, R.id.rentals);
        rideNow(home, 0);
        assertTrue(waitFor(() -> shadowOf(home).getNextStartedActivity() != null));
        // Pausing and resuming triggers the ride-status request that shows the track button for a
        // booked ride.
        controller.pause().resume();
        assertTrue(waitFor(() -> track.getVisibility() == View.VISIBLE));

        // Before the ride starts, tapping track opens RideConfirmed with fourteen extras,
        // coordinates passed as strings.
        track.performClick();
        assertTrue(waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent confirmed = shadowOf(home).getNextStartedActivity();
        assertEquals(RideConfirmed.class.getName(), confirmed.getComponent().getClassName());
        assertEquals(14, confirmed.getExtras().size());
        assertEquals("503", confirmed.getStringExtra("driver_id"));
        assertEquals("Arjun Nair", confirmed.getStringExtra("driver_name"));
        assertEquals("Mini", confirmed.getStringExtra("driver_taxi_type"));
        assertEquals("1001", confirmed.getStringExtra("ride_id"));
        assertEquals(String.valueOf(NEAR_LAT), confirmed.getStringExtra("from_latitude"));

        // A reply that is not JSON leaves the button as it was.
        String api = System.getProperty("mr_drive.api_url");
        // Pointing the API URL at an unknown path makes the status reply non-JSON; the URL is
        // restored before the ride is started.
        System.setProperty("mr_drive.api_url", api.replace("/driver_demo/", "/nothing/"));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, track.getVisibility());
        System.setProperty("mr_drive.api_url", api);

        // A started ride sends track to RideTracking, and after the ride ends a resume hides the
        // button entirely.
        server.startRide("1001");
        track.performClick();
        assertTrue(waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        assertEquals(RideTracking.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        server.endRide("1001");
        controller.pause().resume();
        assertTrue(waitFor(() -> track.getVisibility() == View.GONE));
    }
}
