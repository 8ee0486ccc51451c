/*
 * STAND-IN for the VPN engine and its tunnel device, which can't run here. It takes a profile,
 * reports its states (connecting, then connected; disconnected after stop) and, while connected,
 * reports every INTERVAL_SECONDS the bytes that passed through it in that interval. It opens no
 * tunnel: bytes pass only when passTraffic is called.
 */
package vpn;

import android.os.Handler;
import android.os.Looper;

public class VpnEngine {
    public enum State { DISCONNECTED, CONNECTING, CONNECTED }

    /** Told on the main thread. */
    public interface Listener {
        void onStateChanged(State state);

        void onTraffic(long inBytes, long outBytes, int seconds);
    }

    /** What a connection is made with. */
    public static class Profile {
        public final String ovpn, host, port, protocol, user, password;

        public Profile(String ovpn, String host, String port, String protocol, String user, String password) {
            this.ovpn = ovpn;
            this.host = host;
            this.port = port;
            this.protocol = protocol;
            this.user = user;
            this.password = password;
        }
    }

    public static final int INTERVAL_SECONDS = 5;
    private static final long CONNECT_DELAY_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private State state = State.DISCONNECTED;
    private Profile profile;
    private long inBytes, outBytes;

    private final Runnable connected = new Runnable() {
        @Override
        public void run() {
            setState(State.CONNECTED);
            handler.postDelayed(report, INTERVAL_SECONDS * 1000L);
        }
    };

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            long in, out;
            synchronized (VpnEngine.this) {
                in = inBytes;
                out = outBytes;
                inBytes = outBytes = 0;
            }
            listener.onTraffic(in, out, INTERVAL_SECONDS);
            handler.postDelayed(this, INTERVAL_SECONDS * 1000L);
        }
    };

    public VpnEngine(Listener listener) {
        this.listener = listener;
    }

    public void start(Profile profile) {
        handler.removeCallbacks(connected);
        handler.removeCallbacks(report);
        this.profile = profile;
        synchronized (this) {
            inBytes = outBytes = 0;
        }
        setState(State.CONNECTING);
        handler.postDelayed(connected, CONNECT_DELAY_MS);
    }

    public void stop() {
        handler.removeCallbacks(connected);
        handler.removeCallbacks(report);
        if (state != State.DISCONNECTED)
            setState(State.DISCONNECTED);
    }

    public State getState() {
        return state;
    }

    public Profile getProfile() {
        return profile;
    }

    /** Bytes that went through the tunnel device, in and out. */
    public synchronized void passTraffic(long in, long out) {
        inBytes += in;
        outBytes += out;
    }

    private void setState(State state) {
        this.state = state;
        listener.onStateChanged(state);
    }
}
