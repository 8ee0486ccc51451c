/*
 * Runs the main screen and the VPN session from it. displayView swaps fragments as the user signs
 * in, picks a server and then a port. The chosen protocol and port are held here until connect
 * builds a VpnEngine.Profile from IPChecker's downloaded profile, its selected server's host and
 * ConfigManager's signed-in user. Sign-in state lives in ConfigManager's static fields, so sign-in
 * and sign-out change them before refreshing the side menu. Widget shortcuts arrive as intents,
 * either at creation or through onNewIntent, and are routed to connect or disconnect. Engine state
 * changes and traffic reports become two broadcasts limited to this package.
 */
package com.bratalor;

import android.content.Intent;
import android.os.Bundle;

import com.bratalor.base.BaseDrawerFragmentActivity;
import com.bratalor.model.ConnectionInfo;
import com.bratalor.openvpn.ConfigManager;
import com.bratalor.service.IPChecker;

import java.util.HashMap;

import vpn.VpnEngine;

/**
 * The main screen: the side menu, sign-in, the server and port lists, the connection's status,
 * and the VPN engine that makes the connection.
 */
public class AppActivity extends BaseDrawerFragmentActivity implements VpnEngine.Listener {
    /** Actions of the widget's buttons. */
    public static final String SHORTCUT_CONNECT = "com.bratalor.SHORTCUT_CONNECT";
    public static final String SHORTCUT_DISCONNECT = "com.bratalor.SHORTCUT_DISCONNECT";

    /**
     * Built in onCreate with this activity, which implements VpnEngine.Listener.
     */
    private VpnEngine vpnEngine;
    /**
     * Set only by onSelectService and kept across disconnects, so a later connect, as from the
     * widget or the Connect button, reuses the same port.
     */
    private String selectedProtocol;
    private String selectedPort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Built before onShortcut runs, so a shortcut intent that created the activity can connect
        // at once.
        vpnEngine = new VpnEngine(this);

        // The sign-in screen is shown only on a fresh start; after recreation the fragment manager
        // restores whatever screen was showing.
        if (savedInstanceState == null)
            displayView(SideMenuDrawer.LOGIN, false);
        // The launching intent may itself be a widget shortcut, as when the activity was not yet
        // running.
        onShortcut(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Shortcuts sent while the activity already exists can arrive here instead of through
        // onCreate.
        onShortcut(intent);
    }

    private void onShortcut(Intent intent) {
        // Any other action, such as the launcher's MAIN, does nothing.
        if (SHORTCUT_CONNECT.equals(intent.getAction()))
            connect();
        else if (SHORTCUT_DISCONNECT.equals(intent.getAction()))
            disconnect();
    }

    /**
     * Marks the session signed in in ConfigManager's static state, refreshes the side menu and
     * opens the server list.
     */
    public void onSignIn() {
        ConfigManager.isLoginned = true;
        _drawer.update();
        displayView(SideMenuDrawer.SERVERS);
    }

    @Override
    public void onSignOut() {
        // The engine is stopped before the credentials are cleared, so signing out also ends any
        // running connection.
        disconnect();
        ConfigManager.isLoginned = false;
        ConfigManager.activeUserName = null;
        ConfigManager.activePasswdOfUser = null;
        _drawer.update();
        displayView(SideMenuDrawer.LOGIN);
    }

    public void onSelectServer() {
        displayView(SideMenuDrawer.PROTOCOLS);
    }

    public void changeServer() {
        displayView(SideMenuDrawer.SERVERS);
    }

    /**
     * After the port's ovpn file is downloaded: connects with that port and protocol.
     */
    public void onSelectService(String protocol, String port) {
        // Stored before connect, which reads them; the status screen is then shown whichever
        // branch connect took.
        selectedProtocol = protocol;
        selectedPort = port;
        connect();
        displayView(SideMenuDrawer.VPNSTATUS);
    }

    /**
     * Connects with the downloaded profile. Without one, shows where to get it: sign-in, or the
     * server list.
     */
    public void connect() {
        // Three cases, checked in order: not signed in opens sign-in; signed in without a
        // downloaded profile or a chosen port opens the server list; otherwise the engine starts.
        // For example, a widget connect after sign-in but before any port was tapped has a null
        // selectedPort and lands on the server list.
        IPChecker checker = IPChecker.getInstance();
        if (!ConfigManager.isLoginned) {
            displayView(SideMenuDrawer.LOGIN);
        } else if (checker.getOvpnConfig() == null || selectedPort == null) {
            displayView(SideMenuDrawer.SERVERS);
        } else {
            // The host comes from the server IPChecker has selected; the user name and password
            // are the ones ConfigManager holds for this run.
            vpnEngine.start(new VpnEngine.Profile(checker.getOvpnConfig(),
                    checker.getSelectedServer().get("host"), selectedPort, selectedProtocol,
                    ConfigManager.activeUserName, ConfigManager.activePasswdOfUser));
        }
    }

    public void disconnect() {
        vpnEngine.stop();
    }

    public VpnEngine getVpnEngine() {
        return vpnEngine;
    }

    /**
     * Needs a server selected in IPChecker; the port is the one last chosen here.
     */
    public ConnectionInfo getConnectionInfo() {
        HashMap<String, String> server = IPChecker.getInstance().getSelectedServer();
        return new ConnectionInfo(server.get("location"), server.get("host"), selectedPort);
    }

    /**
     * Announces the engine's current state, as a state change would.
     */
    public void getConnectionState() {
        onStateChanged(vpnEngine.getState());
    }

    @Override
    public void onStateChanged(VpnEngine.State state) {
        // Every state other than CONNECTING and CONNECTED falls through to the disconnected note.
        int note = R.string.disconnected_note;
        if (state == VpnEngine.State.CONNECTING)
            note = R.string.connecting_note;
        else if (state == VpnEngine.State.CONNECTED)
            note = R.string.connected_note;
        Intent intent = new Intent("com.bratalor.connection_state");
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        // Carries a string resource ID rather than text, so each receiver resolves it itself.
        intent.putExtra("noteResourceId", note);
        sendBroadcast(intent);

        // Outside CONNECTED the stats are zeroed and flagged unavailable, which the status screen
        // shows as N/A, as ConnectionTest checks after a disconnect.
        if (state != VpnEngine.State.CONNECTED)
            sendStats(0, 0, 0, true);
    }

    @Override
    public void onTraffic(long inBytes, long outBytes, int seconds) {
        // Traffic reports are never flagged unavailable; the byte counts and interval are passed
        // on as they are.
        sendStats(inBytes, outBytes, seconds, false);
    }

    private void sendStats(long inBytes, long outBytes, int seconds, boolean notAvailable) {
        // ConnectionTest sends this same action and these extra keys by hand to check how rates
        // are formatted.
        Intent intent = new Intent("com.bratalor.connection_stats");
        intent.setPackage(getPackageName());
        intent.putExtra("inbytes", inBytes);
        intent.putExtra("outbytes", outBytes);
        intent.putExtra("timeInterval", seconds);
        intent.putExtra("notAvailable", notAvailable);
        sendBroadcast(intent);
    }
}
