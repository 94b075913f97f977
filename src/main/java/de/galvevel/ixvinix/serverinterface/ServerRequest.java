/*
 * Wraps a command and its payload as a JSON tree, so one request type carries any payload.
 */
package de.galvevel.ixvinix.serverinterface;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import de.galvevel.ixvinix.json.JsonMapper;
import de.galvevel.ixvinix.serverinterface.request.PayloadWithCommand;

/**
 * A request to the ixvinix server: the command and, as JSON, its payload.
 */
public class ServerRequest {
	private ServerCommand command;
	private JsonNode payload;

	protected ServerRequest() {
	}

	public ServerRequest(PayloadWithCommand payload) {
		this.command = payload.getCommandForPayload();
		// The command is read from the payload first, because the tree holds only the payload's
		// fields.
		this.payload = JsonMapper.objectMapper().valueToTree(payload);
	}

	public static ServerRequest fromJson(String json) throws JsonProcessingException {
		return JsonMapper.objectMapper().readValue(json, ServerRequest.class);
	}

	public ServerCommand getCommand() {
		return command;
	}

	/**
	 * Reads the payload as the class that the command takes.
	 */
	public <T> T getPayload(Class<T> payloadClass) throws JsonProcessingException {
		// Each call converts the tree again and returns a new object; a class that doesn't fit the
		// tree fails with a JsonProcessingException.
		return JsonMapper.objectMapper().treeToValue(payload, payloadClass);
	}
}
