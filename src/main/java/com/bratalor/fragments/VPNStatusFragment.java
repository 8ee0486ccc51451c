/*
 * Shows the live VPN connection: location, host and port from AppActivity's ConnectionInfo, a
 * state line that also sets up the connect or disconnect button, and inbound and outbound rates.
 * While resumed, StatusReceiver listens for connection_state and connection_stats broadcasts and
 * passes them to setConnectionState and setConnectionStatistics. The receiver is registered in
 * onResume and removed in onPause. Rates are byte counts divided by the interval and scaled to B/s
 * through TB/s by showFormattedBytesCount. The button label chosen in setConnectionState decides
 * whether a click disconnects or connects.
 */
package com.bratalor.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratalor.AppActivity;
import com.bratalor.R;
import com.bratalor.model.ConnectionInfo;
import com.bratalor.service.IPChecker;

import java.util.HashMap;

public class VPNStatusFragment extends Fragment implements View.OnClickListener {
    /**
     * Unit index i stands for a scale of 1000 to the power i; past the last entry
     * showFormattedBytesCount shows "***" as the unit.
     */
    private final String[] _RATE_UNITS = { "B/s", "KB/s", "MB/s", "GB/s", "TB/s" };

    private Button buttonDisconnect;

    private TextView textCurrentLocation;
    private TextView textIp;
    private TextView textPort;
    private TextView textInBytes;
    private TextView unitInBytes;
    private TextView textOutBytes;
    private TextView unitOutBytes;
    private TextView textState;

    private LinearLayout buttonChangeLocation;
    private LinearLayout layoutHeader;

    /**
     * Created once with the fragment, so the same instance is registered in onResume and
     * unregistered in onPause.
     */
    private StatusReceiver mStatusReceiver = new StatusReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_vpnstatus, container, false);
        buttonDisconnect = (Button) rootView.findViewById(R.id.buttonDisconnect);
        textCurrentLocation = (TextView) rootView.findViewById(R.id.textCurrentLocation);
        textCurrentLocation.requestFocus();
        textIp = (TextView) rootView.findViewById(R.id.textIp);
        textPort = (TextView) rootView.findViewById(R.id.textPort);
        textInBytes = (TextView) rootView.findViewById(R.id.textInBytes);
        unitInBytes = (TextView) rootView.findViewById(R.id.unitInBytes);
        textOutBytes = (TextView) rootView.findViewById(R.id.textOutBytes);
        unitOutBytes = (TextView) rootView.findViewById(R.id.unitOutBytes);
        textState = (TextView) rootView.findViewById(R.id.textState);

        buttonChangeLocation = (LinearLayout) rootView.findViewById(R.id.buttonChangeLocation);

        layoutHeader = (LinearLayout) rootView.findViewById(R.id.layoutHeader);
        // The header starts hidden and the button starts disabled until a state update says how to
        // show them.
        layoutHeader.setVisibility(View.GONE);

        buttonDisconnect.setEnabled(false);
        buttonDisconnect.setOnClickListener(this);
        buttonChangeLocation.setOnClickListener(this);
        setConnectionInfo();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bratalor.connection_state");
        intentFilter.addAction("com.bratalor.connection_stats");

        // Registered only while resumed, so updates arrive only while the fragment is in the
        // foreground; onPause removes this same registration.
        getActivity().registerReceiver(mStatusReceiver, intentFilter);

        setConnectionInfo();
        ((AppActivity)getActivity()).getConnectionState();

        if (textCurrentLocation != null)
            textCurrentLocation.requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mStatusReceiver);
    }

    public void setConnectionInfo() {
        ConnectionInfo connInfo = ((AppActivity)getActivity()).getConnectionInfo();
        textCurrentLocation.setText(connInfo.getLocation());
        textIp.setText(connInfo.getHost());
        String port = connInfo.getPort();
        // The port shows its alias from IPChecker's port table when that alias is non-empty,
        // otherwise the raw port number.
        String portAlias = ((HashMap<String,String>)IPChecker.getInstance().availablePortsList().get(port)).get("alias");
        if (portAlias.length() > 0)
        	textPort.setText(portAlias);
        else
        	textPort.setText(connInfo.getPort());
    }

    /**
     * Takes a string resource id. Connected enables the button as Disconnect, connecting shows the
     * header but disables the button, and disconnected hides the header and offers Connect. Any
     * other id, including 0 from a broadcast without the extra, is shown as connecting.
     */
    public void setConnectionState(int noteResourceId) {
        if (noteResourceId == R.string.connected_note) {
            // Connected state
            textState.setTextColor(getContext().getResources().getColor(R.color.ConnectedTextColor));
            textState.setText(getContext().getString(R.string.connected_note));

            layoutHeader.setVisibility(View.VISIBLE);
            // onClick compares against this exact label, so the text set here also picks the
            // click's action.
            buttonDisconnect.setText("Disconnect");
            buttonDisconnect.setEnabled(true);
            layoutHeader.setEnabled(true);
        }
        else if (noteResourceId == R.string.connecting_note) {
            // connecting state
            textState.setTextColor(getContext().getResources().getColor(R.color.ConnectingTextColor));
            textState.setText(getContext().getString(R.string.connecting_note));
            layoutHeader.setVisibility(View.VISIBLE);
            buttonDisconnect.setText("Disconnect");
            buttonDisconnect.setEnabled(false);
            layoutHeader.setEnabled(false);
        }
        else if (noteResourceId == R.string.disconnected_note) {
            // disconnected state
            textState.setTextColor(getContext().getResources().getColor(R.color.DisconnectedTextColor));
            textState.setText(getContext().getString(R.string.disconnected_note));
            layoutHeader.setVisibility(View.GONE);
            buttonDisconnect.setText("Connect");
            buttonDisconnect.setEnabled(true);
        }
        else {
            // Connecting state
            textState.setTextColor(getContext().getResources().getColor(R.color.ConnectingTextColor));
            textState.setText(getContext().getString(R.string.connecting_note));
            layoutHeader.setVisibility(View.VISIBLE);
            buttonDisconnect.setText("Disconnect");
            buttonDisconnect.setEnabled(false);
            layoutHeader.setEnabled(false);
        }
        buttonDisconnect.requestFocus();
    }

    public void setConnectionStatistics(long inbytes, long outbytes, int timeInterval, boolean notAvailable) {

        // An interval of 0 would divide by zero below, so it shows N/A like an unavailable
        // reading.
        if (notAvailable || timeInterval == 0) {
            textInBytes.setText("N/A");
            textOutBytes.setText("N/A");
            unitInBytes.setText("");
            unitOutBytes.setText("");
            return;
        }

        // Negative counts are shown as a rate of 0.
        if(inbytes < 0) inbytes = 0;
        if(outbytes < 0) outbytes = 0;

        // A negative interval leaves the previous values on screen. The division is integer, e.g.
        // 5000 bytes over 2 gives 2500, shown as "2.50 KB/s".
        if (timeInterval > 0) {
            showFormattedBytesCount(textInBytes, unitInBytes, inbytes/timeInterval, _RATE_UNITS);
            showFormattedBytesCount(textOutBytes, unitOutBytes, outbytes/timeInterval, _RATE_UNITS);
        }
    }

    /**
     * Divides by 1000 until the value is at most 999, so i counts the thousands steps; e.g.
     * 1234567 gives i=2 and rest 1.234567, shown as "1.23" MB/s.
     */
    private void showFormattedBytesCount(TextView txtBytes, TextView txtUnit, long count, String[] units) {
        int i = 0;
        double rest = count;
        double scale = count;
        String more = "***";
        String intstr;
        while (rest > 999) {
            ++i;
            scale = Math.pow(10.0, i*3);
            rest = count / scale;
        }
        if (i < units.length) {
            more = units[i];
        }
        // Below 1000 the count is printed whole, e.g. 999 stays "999" B/s.
        if (i == 0) {
            intstr = String.valueOf(count);
        }
        else {
            // n100 is rest in hundredths; 45678 gives rest 45.678 and n100 4568, which the tenths
            // branch shows as "45.7".
            int n100 = (int) Math.round(100.0 * rest);
            int ires = n100 / 100;
            int cres = n100 - ires*100;
            // Values under 10 get two decimals; e.g. 999999 scales to 0.999999 and rounds to
            // "1.00" MB/s.
            if (n100 < 1000)
                intstr = String.format("%d.%02d", ires, cres);
            else if (n100 < 10000) {
                // Rounds to tenths as a whole, so 12.95 carries over to "13.0".
                int n10 = (n100 + 5) / 10;
                intstr = String.format("%d.%01d", n10 / 10, n10 % 10);
            }
            else if (n100 < 100000) {
                // From 100 upward whole units are shown, rounded up when the hundredths exceed 49
                // unless that would pass 999; e.g. rest 456.789 gives n100 45679 and "457".
                intstr = String.valueOf((cres > 49) && (ires < 999) ? ires + 1 : ires);
            }
            else
                intstr = "***";
        }
        txtBytes.setText(intstr);
        txtUnit.setText(" " + more);
    }

    class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Missing extras default to 0 or false, so a stats broadcast without an interval shows
            // N/A.
            if (action.equals("com.bratalor.connection_state")) {
                int noteResourceId = intent.getIntExtra("noteResourceId", 0);
                setConnectionState(noteResourceId);
            }
            else if (action.equals("com.bratalor.connection_stats")) {
                long inb = intent.getLongExtra("inbytes", 0);
                long outb = intent.getLongExtra("outbytes", 0);
                int timeInt = intent.getIntExtra("timeInterval", 0);
                boolean notA = intent.getBooleanExtra("notAvailable", false);
                setConnectionStatistics(inb, outb, timeInt, notA);
            }
        }
    }

    public void onClick(View v) {
        // Both views share this listener; the clicked view is matched against the stored fields.
        if (v.equals(buttonDisconnect)) {
            if (buttonDisconnect.getText().equals("Disconnect")) {
                ((AppActivity)getActivity()).disconnect();
            }
            else {
                ((AppActivity)getActivity()).connect();
            }
        }
        else if (v.equals(buttonChangeLocation)) {
            ((AppActivity)getActivity()).changeServer();
        }
    }
}
