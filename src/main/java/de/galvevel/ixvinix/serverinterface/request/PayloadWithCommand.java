/*
 * Lets ServerRequest take the command from the payload it wraps.
 */
package de.galvevel.ixvinix.serverinterface.request;

import de.galvevel.ixvinix.serverinterface.ServerCommand;

/**
 * A request payload, which tells the server command it is sent for.
 */
public interface PayloadWithCommand {
	ServerCommand getCommandForPayload();
}
