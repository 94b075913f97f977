/*
 * A request holding a single command string, which the no-argument constructor leaves null.
 */
package de.ixvinix.security.control;

/**
 * A command sent to the auth server's control endpoint.
 */
public class ControlRequest {
    private String command;

    public ControlRequest() {
    }

    public ControlRequest(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
