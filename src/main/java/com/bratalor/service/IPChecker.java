package com.bratalor.service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Talks to the VPN provider: checks an account, keeps the server and port lists that come back,
 * and downloads the ovpn profile of the chosen port. Its calls block, so they run off the main
 * thread.
 */
public class IPChecker {
    /** The provider's address; setProvider points the app at another one. */
    public static String SURL_BASE;
    /** The client-area page, opened by the side menu. */
    public static String SURL_PANEL;

    private static final int TIMEOUT_MS = 15000;
    private static IPChecker instance;

    static {
        setProvider("https://downloads.example/client/");
    }

    private ArrayList<HashMap<String, String>> servers = new ArrayList<>();
    private HashMap<String, HashMap> ports = new HashMap<>();
    private int selectedServer = -1;
    private String ovpnConfig;

    public static synchronized IPChecker getInstance() {
        if (instance == null)
            instance = new IPChecker();
        return instance;
    }

    /**
     * Sets the provider's base address, ending in "/", and the addresses derived from it.
     */
    public static void setProvider(String baseUrl) {
        SURL_BASE = baseUrl;
        SURL_PANEL = baseUrl + "clientarea.php";
    }

    /**
     * Sends the account to the provider. True when it accepts it; its servers and ports are kept.
     * False when it refuses it or does not answer.
     */
    public boolean registerTo(String user, String pwd) {
        try {
            String form = "user=" + URLEncoder.encode(user, "UTF-8")
                    + "&pass=" + URLEncoder.encode(pwd, "UTF-8");
            String body = request("api/login", form);
            if (body == null)
                return false;
            JSONObject json = new JSONObject(body);

            ArrayList<HashMap<String, String>> newServers = new ArrayList<>();
            JSONArray list = json.getJSONArray("servers");
            for (int i = 0; i < list.length(); i++) {
                JSONObject s = list.getJSONObject(i);
                HashMap<String, String> server = new HashMap<>();
                server.put("location", s.getString("location"));
                server.put("host", s.getString("host"));
                server.put("ports", s.getString("ports"));
                newServers.add(server);
            }

            HashMap<String, HashMap> newPorts = new HashMap<>();
            JSONObject portList = json.getJSONObject("ports");
            for (Iterator<String> it = portList.keys(); it.hasNext(); ) {
                String number = it.next();
                JSONObject p = portList.getJSONObject(number);
                HashMap<String, String> port = new HashMap<>();
                port.put("protocol", p.getString("protocol"));
                port.put("ovpn", p.getString("ovpn"));
                port.put("alias", p.optString("alias", ""));
                newPorts.put(number, port);
            }

            servers = newServers;
            ports = newPorts;
            selectedServer = -1;
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    /**
     * Keyed by port number; each value holds "protocol", "ovpn" and "alias".
     */
    public HashMap<String, HashMap> availablePortsList() {
        return ports;
    }

    /**
     * The provider's servers in its order, each with "location", "host" and "ports".
     */
    public ArrayList<HashMap<String, String>> getServers() {
        return servers;
    }

    public void setSelectedServer(int index) {
        selectedServer = index;
    }

    public HashMap<String, String> getSelectedServer() {
        return selectedServer >= 0 && selectedServer < servers.size() ? servers.get(selectedServer) : null;
    }

    /**
     * Fetches that ovpn file and keeps its text as the profile to connect with; none is kept when
     * the download fails.
     */
    public void downloadOvpnFile(String name) {
        try {
            ovpnConfig = request("ovpn/" + URLEncoder.encode(name, "UTF-8"), null);
        } catch (IOException e) {
            ovpnConfig = null;
        }
    }

    public String getOvpnConfig() {
        return ovpnConfig;
    }

    /**
     * GETs, or POSTs the form when there is one. The body of a 200 answer, else null.
     */
    private String request(String path, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(SURL_BASE + path).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                body.write(buf, 0, n);
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
