/*
 * Carries a server answer as a JSON tree plus three error strings and converts the tree back to a
 * class on demand.
 */
package de.galvevel.ixvinix.serverinterface;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import de.galvevel.ixvinix.json.JsonMapper;

/**
 * The answer of the ixvinix server: a payload, and where the server failed, the source, code and
 * message of its error.
 */
public class ServerResponse {
	private JsonNode payload;
	private String errorSource;
	private String errorCode;
	private String errorMessage;

	protected ServerResponse() {
	}

	public ServerResponse(Object payload, String errorSource, String errorCode, String errorMessage) {
		// A null payload stays null, and since the mapper leaves nulls out, it is absent from the
		// JSON.
		this.payload = (payload != null) ? JsonMapper.objectMapper().valueToTree(payload) : null;
		this.errorSource = errorSource;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public static ServerResponse fromJson(String json) throws JsonProcessingException {
		return JsonMapper.objectMapper().readValue(json, ServerResponse.class);
	}

	public boolean hasErrorOnServerOccurred() {
		// An error source alone doesn't count as an error; a code or a message does.
		return (errorCode != null) || (errorMessage != null);
	}

	/**
	 * Returns null when the answer has no payload.
	 */
	public <T> T getPayload(Class<T> payloadClass) throws JsonProcessingException {
		// Each call converts the tree anew into the class given.
		return (payload != null) ? JsonMapper.objectMapper().treeToValue(payload, payloadClass) : null;
	}

	public String getErrorSource() {
		return errorSource;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
