/*
 * Checks HomeActivity end to end under Robolectric, driving it through StartApp. It uses open for
 * a start with no permissions granted, launch for a start with them, deliverFix for a GPS fix plus
 * its geocoded address, and waitFor to run the main looper until the screen catches up. Each test
 * builds its own activity. Results are read from views, from the map, and from Robolectric's
 * shadows for permission requests, dialogs, toasts and started activities.
 */
package com.prinera.customer.mr_drive;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prinera.customer.mr_drive.adapters.CabTypeAdapter;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static com.prinera.customer.mr_drive.StartApp.deliverFix;
import static com.prinera.customer.mr_drive.StartApp.launch;
import static com.prinera.customer.mr_drive.StartApp.map;
import static com.prinera.customer.mr_drive.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its permissions, location fixes, back and the drawer. */
public class HomeScreenTest extends HostTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Calls StartApp.open directly and skips launch's grant, so Home starts without location
     * permission and has to ask for it.
     */
    private HomeActivity launchWithoutPermissions() {
        return StartApp.open("token-customer-one").get();
    }

    @Test
    public void homeOpensWithDrawerHeaderMapFieldsAndHiddenPager() {
        HomeActivity home = launchWithoutPermissions();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(((Toolbar) home.findViewById(R.id.toolbar)).getNavigationIcon());
        // The drawer header joins the first and last names that StartApp saved in prefs.
        assertEquals("Asha Rao", ((TextView) home.findViewById(R.id.username)).getText().toString());
        assertNotNull(map(home));
        assertNotNull(home.findViewById(R.id.from_location));
        assertNotNull(home.findViewById(R.id.to_location));
        RadioGroup types = home.findViewById(R.id.car_type);
        assertEquals(3, types.getChildCount());
        assertEquals("Daily Rides", ((RadioButton) home.findViewById(types.getCheckedRadioButtonId())).getText());
        ViewPager pager = home.findViewById(R.id.viewPager);
        // The pager of cab pages is invisible when Home opens, yet its adapter already holds two
        // pages.
        assertEquals(View.INVISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter() instanceof CabTypeAdapter);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Without the permission, Home asks for it under MY_PERMISSIONS_REQUEST_LOCATION during
        // start-up.
        assertEquals(HomeActivity.MY_PERMISSIONS_REQUEST_LOCATION, asked.requestCode);
    }

    @Test
    public void firstPermissionAnswerExplainsToastsOrStartsUpdates() {
        HomeActivity home = launchWithoutPermissions();
        String[] asked = {FINE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // While a rationale is to be shown, a denial under code 1 opens an explanation dialog
        // instead of a toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);

        // The test calls the result callback itself, as the system would after a prompt, so no
        // real prompt is shown.
        home.onRequestPermissionsResult(1, asked, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permissions required for this app", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Keeps the last request so that each button can be judged by whether a new request was
        // made after it.
        ShadowActivity.PermissionsRequest before = shadowOf(home).getLastRequestedPermission();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button closes the dialog without asking again, so the last request is still
        // the very same object.
        assertSame(before, shadowOf(home).getLastRequestedPermission());

        home.onRequestPermissionsResult(1, asked, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button asks again, and Robolectric records that as a new request object.
        assertNotSame(before, shadowOf(home).getLastRequestedPermission());
        assertEquals(HomeActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, shadowOf(home).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(FINE, false);
        home.onRequestPermissionsResult(1, asked, denied);
        // Once the rationale is off, the same denial only shows the enable_permission toast.
        assertEquals(home.getString(R.string.enable_permission), ShadowToast.getTextOfLatestToast());

        // Location granted under code 1 starts the updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        // The permission is granted on the application as well as in the result array, so the
        // activity's own permission checks also pass.
        home.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        deliverFix(NEAR_LAT, NEAR_LNG, "MG Road");
        // waitFor gives up after ten seconds and returns false, so assertTrue fails instead of
        // hanging if the pickup field never changes.
        assertTrue(waitFor(() -> "MG Road".contentEquals(((TextView) home.findViewById(R.id.from_location)).getText())));
    }

    @Test
    public void locationPermissionAnswerStartsUpdatesOrToasts() {
        HomeActivity home = launchWithoutPermissions();
        shadowOf(Looper.getMainLooper()).idle();
        // Under code 99 a denial shows the plain permission denied toast, unlike the rationale
        // dialog seen under code 1.
        home.onRequestPermissionsResult(99, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        home.onRequestPermissionsResult(99, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        final TextView pickup = home.findViewById(R.id.from_location);
        deliverFix(NEAR_LAT, NEAR_LNG, "MG Road");
        assertTrue(waitFor(() -> "MG Road".contentEquals(pickup.getText())));
    }

    @Test
    public void locationFixFillsPickupAndCentresTheMap() {
        // Uses launch, so permissions are granted before Home opens and location updates can start
        // without a prompt.
        ActivityController<HomeActivity> controller = launch("token-customer-one");
        final HomeActivity home = controller.get();
        final TextView pickup = home.findViewById(R.id.from_location);
        deliverFix(NEAR_LAT, NEAR_LNG, "MG Road, Bengaluru");
        assertTrue(waitFor(() -> "MG Road, Bengaluru".contentEquals(pickup.getText())));
        // The camera must be centred on the fix to within 1e-9 degrees, at exactly zoom 11.
        assertEquals(NEAR_LAT, map(home).getCameraPosition().target.latitude, 1e-9);
        assertEquals(11f, map(home).getCameraPosition().zoom, 0f);
        // The first fix loads the categories and the nearby cabs.
        assertTrue(waitFor(() -> ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2));
        // Markers get a separate wait because each cab's marker is added only once its image has
        // loaded.
        assertTrue(waitFor(() -> !map(home).markers.isEmpty()));

        // A null address makes the stub geocoder find nothing, which Home shows as Address not
        // found.
        deliverFix(12.9720, 77.5950, null);
        assertTrue(waitFor(() -> "Address not found".contentEquals(pickup.getText())));

        // Fixes go on after the screen has paused and resumed.
        controller.pause().resume();
        deliverFix(NEAR_LAT, NEAR_LNG, "MG Road");
        assertTrue(waitFor(() -> "MG Road".contentEquals(pickup.getText())));
    }

    @Test
    public void backAsksBeforeExiting() {
        HomeActivity home = launch("token-customer-one").get();
        // Back does not finish the screen at once; it opens a SweetAlert dialog titled Exit.
        home.onBackPressed();
        SweetAlertDialog exit = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", exit.getTitleText());
        exit.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // Confirm on a fresh dialog is what finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerMenuOpensProfileAndRideHistory() {
        HomeActivity home = launch("token-customer-one").get();
        DrawerLayout drawer = home.findViewById(R.id.drawer);
        NavigationView menu = home.findViewById(R.id.navigation_view);
        // Opening is unanimated, so the drawer is fully open before the menu item is chosen.
        drawer.openDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        // Choosing the home item only closes the drawer and starts no activity, as the checks
        // below show.
        menu.getMenu().performIdentifierAction(R.id.home, 0);
        // The drawer slides shut frame by frame.
        for (int frame = 0; frame < 60; frame++) {
            // Each step advances the looper by one 16 ms frame and lets the drawer's scroller
            // move; 60 frames give the drawer about 960 ms to close.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        menu.getMenu().performIdentifierAction(R.id.profile, 0);
        // Each item starts its screen at once, and each screen is read in order from the queue of
        // started activities.
        assertEquals(ProfilePage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menu.getMenu().performIdentifierAction(R.id.ride_history, 0);
        assertEquals(MyRides.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resumeChecksLocationSettingsAndPlayServices() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS is switched off before launch, so Home's settings check fails and Home asks for the
        // location settings screen.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeActivity home = launch("token-customer-one").get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult resolution = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());
        assertEquals(33, resolution.requestCode);
        // No Play services on this device: a toast, and the screen carries on.
        assertTrue(ShadowToast.showedToast("Are you running in Emulator ? try a real device."));
        assertFalse(home.isFinishing());

        shadowOf(manager).removeProvider(LocationManager.GPS_PROVIDER);
        // With both providers removed, the settings screen cannot be offered, and a fresh Home
        // shows a toast instead.
        shadowOf(manager).removeProvider(LocationManager.NETWORK_PROVIDER);
        // A second, separate activity is built and fully set up, so the check runs again on that
        // activity's own resume.
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Setting change is not available."));
    }
}
