package com.prinera.customer.mr_drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.DeviceGeocoder;
import stubs.TaxiServer;

import static com.prinera.customer.mr_drive.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in servers around each test, and the host's place picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public abstract class HostTest {
    static final double NEAR_LAT = 12.9716, NEAR_LNG = 77.5946;
    TaxiServer server;

    @Before
    public void startServers() throws Exception {
        server = TaxiServer.start();
    }

    @After
    public void stopServers() {
        server.stop();
        DeviceGeocoder.answer(null);
    }

    /** The cab markers (those without a title), by latitude, once the staggered drawing is done. */
    static Set<Double> cabsOnMap(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Set<Double> latitudes = new HashSet<>();
        for (Marker marker : StartApp.map(home).markers) {
            if (marker.getTitle() == null) {
                latitudes.add(marker.getPosition().latitude);
                assertEquals(40, marker.getIcon().bitmap.getWidth());
                assertEquals(90, marker.getIcon().bitmap.getHeight());
            }
        }
        return latitudes;
    }

    static Set<Double> cabs(Double... latitudes) {
        return new HashSet<>(List.of(latitudes));
    }

    /** Taps a location field and answers the picker it opens with a place. */
    static void pickPlace(HomeActivity home, int field, double latitude, double longitude, String address) {
        home.findViewById(field).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("latitude", latitude).putExtra("longitude", longitude).putExtra("address", address));
    }

    /** Taps Ride Now on the cars pager's page, 0 economy or 1 premium. */
    static void rideNow(HomeActivity home, int page) {
        ViewPager pager = home.findViewById(R.id.viewPager);
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        int label = page == 0 ? R.id.tvuberEconomy : R.id.premium_label;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(label) != null) {
                pager.getChildAt(i).findViewById(R.id.ride_now).performClick();
            }
        }
    }

    /** A fix near the cabs, then a destination: the route view with the cars pager. */
    static void showRoute(HomeActivity home) {
        StartApp.deliverFix(NEAR_LAT, NEAR_LNG, "MG Road");
        waitFor(() -> "MG Road".contentEquals(((android.widget.TextView) home.findViewById(R.id.from_location)).getText()));
        pickPlace(home, R.id.to_location, 12.9352, 77.6245, "Koramangala");
        waitFor(() -> home.findViewById(R.id.viewPager).getVisibility() == View.VISIBLE);
    }
}
