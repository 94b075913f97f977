/*
 * Holds the single configured ObjectMapper that ServerRequest and ServerResponse use for every
 * conversion.
 */
package de.galvevel.ixvinix.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * The one JSON mapper of ixvinix. It maps the fields of a class, whatever their access, and no
 * getters, so derived values such as a payload's command are not written; null fields are left
 * out, and a payload without fields is written as {}.
 */
public final class JsonMapper {
	/**
	 * Set up once and shared by every caller, so a change made through objectMapper() reaches all
	 * users. Field access applies when reading too, so private fields are filled without setters.
	 */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
			.setVisibility(PropertyAccessor.GETTER, Visibility.NONE)
			.setVisibility(PropertyAccessor.IS_GETTER, Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
			.setSerializationInclusion(Include.NON_NULL)
			.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

	private JsonMapper() {
	}

	public static ObjectMapper objectMapper() {
		// Returns the shared instance itself.
		return OBJECT_MAPPER;
	}

	public static String toJson(Object object) throws JsonProcessingException {
		return OBJECT_MAPPER.writeValueAsString(object);
	}
}
