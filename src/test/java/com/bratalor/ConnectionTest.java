/*
 * End-to-end tests of the connection flow against the ProviderServer: sign in, pick a location and
 * a port, then check the status screen, the engine's profile and the rate text. Time moves on the
 * paused main looper through idleFor, and this is how the engine gets from connecting to connected
 * in these tests. Other tests connect and disconnect from the status button, the widget's pending
 * intents and the side menu's Logout. The last test feeds hand-made stats broadcasts to pin down
 * how rates are formatted.
 */
package com.bratalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bratalor.fragments.ServersFragment;
import com.bratalor.widget.AppWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vpn.VpnEngine;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends AppTestBase {

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int stateColor() {
        return ((TextView) activity.findViewById(R.id.textState)).getCurrentTextColor();
    }

    private void after(int seconds) {
        // Advances the main looper's clock, running anything scheduled within that many seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Signs in, picks Amsterdam and its port 443 ("Stealth", tcp). */
    private void connectToAmsterdam() {
        launch();
        signIn("alice", "wonderland");
        tapRow(R.id.listLocation, 0);
        tapRow(R.id.listProto, 0);
    }

    @Test
    public void aPortRowConnectsAndTheStatusShowsRates() {
        connectToAmsterdam();
        assertEquals("Amsterdam", text(R.id.textCurrentLocation));
        assertEquals("192.0.2.10", text(R.id.textIp));
        assertEquals("Stealth", text(R.id.textPort));
        assertEquals(activity.getString(R.string.connecting_note), text(R.id.textState));
        assertEquals(activity.getColor(R.color.ConnectingTextColor), stateColor());

        // The profile built by AppActivity.connect: the port's downloaded ovpn text plus the port,
        // the protocol and the signed-in credentials.
        VpnEngine.Profile profile = activity.getVpnEngine().getProfile();
        assertEquals("client\ndev tun\nport 443\ntls-client\nauth-user-pass\n", profile.ovpn);
        assertEquals("443 tcp alice wonderland",
                profile.port + " " + profile.protocol + " " + profile.user + " " + profile.password);

        // In this setup, one second is enough for the engine to report CONNECTED.
        after(1);
        assertEquals(activity.getString(R.string.connected_note), text(R.id.textState));
        assertEquals(activity.getColor(R.color.ConnectedTextColor), stateColor());
        // Inbound traffic only, so the two rates can be told apart.
        activity.getVpnEngine().passTraffic(5000000, 0);
        after(VpnEngine.INTERVAL_SECONDS);
        assertEquals("1.00 MB/s", text(R.id.textInBytes) + text(R.id.unitInBytes));
        assertEquals("0 B/s", text(R.id.textOutBytes) + text(R.id.unitOutBytes));
    }

    @Test
    public void disconnectConnectAndChangeLocation() {
        connectToAmsterdam();
        after(1);
        activity.findViewById(R.id.buttonDisconnect).performClick();
        idle();
        assertEquals(activity.getString(R.string.disconnected_note), text(R.id.textState));
        assertEquals(activity.getColor(R.color.DisconnectedTextColor), stateColor());
        // The same button switches between Connect and Disconnect, so the next click reconnects
        // with the port AppActivity kept.
        assertEquals("Connect", buttonText(R.id.buttonDisconnect));
        assertEquals("N/A", text(R.id.textInBytes));

        activity.findViewById(R.id.buttonDisconnect).performClick();
        after(1);
        assertEquals(VpnEngine.State.CONNECTED, activity.getVpnEngine().getState());
        assertEquals("Disconnect", buttonText(R.id.buttonDisconnect));

        activity.findViewById(R.id.buttonChangeLocation).performClick();
        idle();
        assertTrue(shown() instanceof ServersFragment);

        // Back out of the ports while the profile is still downloading.
        tapRow(R.id.listLocation, 1);
        List<Runnable> downloads = new ArrayList<>();
        // Swapping the executor for the list's add method queues the AsyncTask work instead of
        // running it.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        tapRow(R.id.listProto, 0);
        activity.onBackPressed();
        idle();
        // The held download finishes only after the port screen is gone; the assertion checks that
        // its late result leaves the app on the server list.
        downloads.forEach(Runnable::run);
        idle();
        assertTrue(shown() instanceof ServersFragment);
    }

    @Test
    public void theWidgetConnectsAndDisconnects() throws Exception {
        connectToAmsterdam();
        after(1);
        // FLAG_NO_CREATE below finds only pending intents that already exist, so this update must
        // run first to have the widget create its button intents.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(context(), AppWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1});
        context().sendBroadcast(update);
        idle();

        for (String action : new String[] {AppActivity.SHORTCUT_DISCONNECT, AppActivity.SHORTCUT_CONNECT}) {
            Intent button = new Intent(context(), AppActivity.class).setAction(action);
            PendingIntent pending = PendingIntent.getActivity(context(), 0, button, PendingIntent.FLAG_NO_CREATE);
            pending.send();
            // Sending the PendingIntent only records the start; newIntent hands it to the running
            // activity, which reaches onShortcut through onNewIntent.
            controller.newIntent(shadowOf(context()).getNextStartedActivity());
            after(1);
            // Disconnect comes first, so the engine must be off after the first round and
            // connected again after the second.
            assertEquals(action == AppActivity.SHORTCUT_CONNECT, activity.getVpnEngine().getState() == VpnEngine.State.CONNECTED);
        }
    }

    @Test
    public void logoutDisconnects() {
        connectToAmsterdam();
        after(1);
        // Logout is a menu row that appears only while signed in, as MenuTest checks.
        tapMenu("Logout");
        assertEquals(VpnEngine.State.DISCONNECTED, activity.getVpnEngine().getState());
    }

    @Test
    public void ratesAreFormattedWithUnits() {
        connectToAmsterdam();
        // Pairs of bytes and seconds. 12345 B over 1 s must round to 12.4 KB/s and 12950 B to 13.0
        // KB/s, so three significant digits are expected, and a zero-second interval must show
        // N/A.
        long[][] cases = {{999, 1}, {1000, 1}, {12345, 1}, {12950, 1}, {123456, 1}, {1000000000000000L, 1}, {5, 0}};
        String[] expected = {"999 B/s", "1.00 KB/s", "12.4 KB/s", "13.0 KB/s", "123 KB/s", "1.00 ***", "N/A"};
        for (int i = 0; i < cases.length; i++) {
            // Only inbytes and timeInterval are set; the other extras are absent.
            Intent stats = new Intent("com.bratalor.connection_stats")
                    .putExtra("inbytes", cases[i][0]).putExtra("timeInterval", (int) cases[i][1]);
            context().sendBroadcast(stats);
            idle();
            assertEquals(expected[i], text(R.id.textInBytes) + text(R.id.unitInBytes));
        }
    }
}
