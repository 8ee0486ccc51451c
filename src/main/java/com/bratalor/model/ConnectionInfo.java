package com.bratalor.model;

/**
 * The connection that the status screen shows: the server's location and host, and the port.
 */
public class ConnectionInfo {
    private String location;
    private String host;
    private String port;

    public ConnectionInfo(String location, String host, String port) {
        this.location = location;
        this.host = host;
        this.port = port;
    }

    public String getLocation() {
        return location;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }
}
