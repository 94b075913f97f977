/*
 * Writes a LocalDateTime as a JSON string.
 */
package de.galvevel.ixvinix.json.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Writes a LocalDateTime as ISO text, such as 2024-05-01T12:30:00.
 */
public class LocalDateTimeSerializer extends StdSerializer<LocalDateTime> {

	public LocalDateTimeSerializer() {
		super(LocalDateTime.class);
	}

	@Override
	public void serialize(LocalDateTime value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		// Seconds are always written and a fraction of a second only when it is nonzero; the
		// deserializer reads either form back.
		gen.writeString(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(value));
	}
}
