/*
 * Robolectric tests of the socket path: launching HomeActivity binds one service connection, fixes
 * reach the server under the customer's id, an unknown token sends the user to login, and a
 * ride-end message raises a dialog only when its payload is complete.
 */
package com.prinera.customer.mr_drive;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.prinera.customer.mr_drive.socket.SocketService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.prinera.customer.mr_drive.StartApp.deliverFix;
import static com.prinera.customer.mr_drive.StartApp.launch;
import static com.prinera.customer.mr_drive.StartApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The socket service sends fixes, logs out an unknown customer and tells of a ride's end. */
public class SocketTest extends HostTest {

    @Test
    public void boundServiceSendsLocationFixesToTheServer() {
        // The controller is kept so the activity can be paused and stopped, which must unbind the
        // one connection bound at launch.
        ActivityController<HomeActivity> home = launch("token-customer-one");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        deliverFix(NEAR_LAT, NEAR_LNG, "MG Road");
        // Fixes go out through the socket asynchronously, so the test waits until the server holds
        // any location for customer 21 before comparing both coordinates.
        assertTrue(waitFor(() -> server.lastLocation("21") != null));
        assertArrayEquals(new double[]{NEAR_LAT, NEAR_LNG}, server.lastLocation("21"), 1e-9);
        home.pause().stop();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void unknownTokenEndsOnLoginWithThePrefsCleared() {
        HomeActivity home = launch("token-nobody").get();
        // Peeking leaves the intent queued so the next line can take it.
        assertTrue(waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(home.getSharedPreferences("mr_drive_customer", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(home.isFinishing());
    }

    @Test
    public void rideEndShowsRideCompletedUnlessAKeyIsMissing() {
        HomeActivity home = launch("token-customer-one").get();
        showRoute(home);
        rideNow(home, 0);
        assertTrue(waitFor(() -> shadowOf(home).getNextStartedActivity() != null));
        // Ending booking 1001, the one rideNow just made, makes the server push the ride end that
        // raises the completion dialog.
        server.endRide("1001");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog));
        SweetAlertDialog completed = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ride Completed", completed.getTitleText());
        assertEquals("Your ride has ended. Thank you for riding with us.", completed.getContentText());

        // Clearing the latest dialog first means a null at the end proves this broadcast raised
        // none; its payload lacks a key the app requires.
        ShadowDialog.reset();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent(SocketService.ACTION_BROADCAST).putExtra("CODE", "RIDE_ENDED").putExtra(SocketService.EXTRA_RIDE_ENDED,
                        "{\"booking_id\":\"1001\",\"customer_id\":\"21\",\"msg\":\"Done\"}"));
        // Local broadcasts are delivered on the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
