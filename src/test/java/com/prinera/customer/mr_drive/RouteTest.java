/*
 * Robolectric tests that launch HomeActivity with a known customer token and drive its location
 * fields, the route view and the cars pager through the shared pick, fix and wait helpers. Map
 * state is read back from the map's markers, polylines and padding. The pickup marker has a fixed
 * title and route end markers are titled with their coordinates, so markers are found by title
 * rather than by position or order.
 */
package com.prinera.customer.mr_drive;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static com.prinera.customer.mr_drive.StartApp.deliverFix;
import static com.prinera.customer.mr_drive.StartApp.launch;
import static com.prinera.customer.mr_drive.StartApp.map;
import static com.prinera.customer.mr_drive.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Places, the route, the cars pager, and back from the route view. */
public class RouteTest extends HostTest {

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first marker whose title equals the given one, or null when none does; calling
     * equals on the given title keeps untitled cab markers from throwing.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.markers) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void pickedPickupIsMarkedAndRoutedOnceADestinationIsSet() {
        HomeActivity home = launch("token-customer-one").get();
        // With no destination yet, picking a pickup only fills the field, drops the titled pickup
        // marker and moves the camera there, and the pager stays hidden.
        pickPlace(home, R.id.from_location, 12.9279, 77.6271, "Koramangala");
        assertEquals("Koramangala", text(home, R.id.from_location));
        assertEquals(new LatLng(12.9279, 77.6271), marker(map(home), "PickUp Location").getPosition());
        assertEquals(new LatLng(12.9279, 77.6271), map(home).getCameraPosition().target);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.viewPager).getVisibility());

        // Once both ends are set the route is built asynchronously, so the test waits for the end
        // marker titled with its coordinates at five decimals: 12.9698 and 77.75 give 12.96980,
        // 77.75000. Re-picking the pickup must then reroute from the new origin.
        pickPlace(home, R.id.to_location, 12.9698, 77.7500, "Whitefield");
        assertTrue(waitFor(() -> marker(map(home), "12.96980, 77.75000") != null));
        pickPlace(home, R.id.from_location, 12.9716, 77.5946, "MG Road");
        assertTrue(waitFor(() -> marker(map(home), "12.97160, 77.59460") != null));
    }

    @Test
    public void pickedDestinationDrawsTheRouteAndShowsTheCarsPager() {
        HomeActivity home = launch("token-customer-one").get();
        deliverFix(NEAR_LAT, NEAR_LNG, "MG Road");
        assertTrue(waitFor(() -> "MG Road".equals(text(home, R.id.from_location))));
        pickPlace(home, R.id.to_location, 12.9698, 77.7500, "Whitefield");
        // Read right after the pick, before any waiting, so the latest dialog is the
        // route-building one; it must be gone by the time the pager shows.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Route Mapping ...", ((TextView) progress.findViewById(android.R.id.message)).getText().toString());

        ViewPager pager = home.findViewById(R.id.viewPager);
        assertTrue(waitFor(() -> pager.getVisibility() == View.VISIBLE));
        assertFalse(progress.isShowing());
        assertEquals("Whitefield", text(home, R.id.to_location));
        assertNotNull(marker(map(home), "12.97160, 77.59460"));
        assertEquals(new LatLng(12.9698, 77.75), marker(map(home), "12.96980, 77.75000").getPosition());
        // Delayed main-looper work runs before the first polyline is read; its ten points must end
        // at the destination latitude within 1e-5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<LatLng> route = map(home).polylines.get(0).getPoints();
        assertEquals(10, route.size());
        assertEquals(12.9698, route.get(9).latitude, 1e-5);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.rlWhere).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ride_track).getVisibility());
        // A nonzero height makes the padding check meaningful, since a hidden pager and an
        // unpadded map would both give zero.
        assertTrue(pager.getHeight() > 0);
        assertEquals(pager.getHeight(), map(home).padding[3]);

        // Back returns to address entry and clears the route.
        home.onBackPressed();
        assertEquals(View.INVISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlWhere).getVisibility());
        assertEquals("", text(home, R.id.to_location));
        assertEquals(0, map(home).padding[3]);
        assertTrue(map(home).markers.isEmpty() && map(home).polylines.isEmpty());
        assertFalse(home.isFinishing());
    }

    @Test
    public void carsPagerPagesPickTheCabTypeAndRecolourWhileScrolling() {
        HomeActivity home = launch("token-customer-one").get();
        showRoute(home);
        ViewPager pager = home.findViewById(R.id.viewPager);
        pager.setCurrentItem(1, false);
        // Changing the page alone sets cab_id: page 1 gives "1" and page 0 gives "2".
        assertEquals("1", home.cab_id);
        // With the pager shown only cabs of the page's type are drawn.
        assertEquals(cabs(12.9752), cabsOnMap(home));
        pager.setCurrentItem(0, false);
        assertEquals("2", home.cab_id);
        assertEquals(cabs(12.9661), cabsOnMap(home));

        // Pages are told apart by their label view, not by child index; any page without the
        // economy label is taken as premium.
        View economy = null, premium = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            assertNotNull(page.findViewById(R.id.ride_now));
            if (page.findViewById(R.id.tvuberEconomy) != null) {
                economy = page;
            } else {
                premium = page;
            }
        }
        // A fake drag of a quarter width to the left, partway from page 0 toward page 1, must
        // already move the economy label off black and the premium label off the grey resource,
        // with the premium image set.
        assertTrue(pager.beginFakeDrag());
        pager.fakeDragBy(-pager.getWidth() / 4f);
        int economyLabel = ((TextView) economy.findViewById(R.id.tvuberEconomy)).getCurrentTextColor();
        int premiumLabel = ((TextView) premium.findViewById(R.id.premium_label)).getCurrentTextColor();
        assertNotEquals(Color.BLACK, economyLabel);
        assertNotEquals(home.getResources().getColor(R.color.grey), premiumLabel);
        assertNotNull(((ImageView) premium.findViewById(R.id.seedan_img)).getDrawable());
        pager.endFakeDrag();
    }
}
