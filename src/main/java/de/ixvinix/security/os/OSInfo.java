/*
 * Reports the JVM's user.name property and the local host name. If the host name cannot be
 * resolved, it returns localhost instead.
 */
package de.ixvinix.security.os;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The user this program runs as and the host it runs on.
 */
public class OSInfo {

    public String getUserName() {
        // Null when the property is not set.
        return System.getProperty("user.name");
    }

    /**
     * @return the host's name, or localhost where it has none
     */
    public String getSystem() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
