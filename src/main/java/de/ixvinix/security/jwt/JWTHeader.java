/*
 * Decodes the payload of a JWT without checking its signature. It splits the token on dots,
 * base64url-decodes the second part and binds that JSON with Jackson.
 */
package de.ixvinix.security.jwt;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.errorhandling.IxvinixException;

import java.io.IOException;
import java.util.Base64;

/**
 * Reads the parts of a JWT (header.payload.signature, each base64url encoded).
 */
public class JWTHeader {

    private JWTHeader() {
    }

    /**
     * Decodes the payload part of the token into the given class. The signature is checked by the
     * server that takes the token, not here.
     */
    public static <T> T parseToken(String token, Class<T> payloadClass) throws IxvinixException {
        // A token with no dot yields a single part and is rejected below; for a.b.c the payload is
        // b, and a third part is never read.
        String[] parts = token.split("\\.");
        try {
            if (parts.length < 2) {
                throw new IllegalArgumentException("not a JWT");
            }
            // Bad base64 throws IllegalArgumentException and bad JSON throws IOException; both are
            // rethrown as ERR_JWT_INVALID with the cause attached.
            return new ObjectMapper().readValue(Base64.getUrlDecoder().decode(parts[1]), payloadClass);
        } catch (IllegalArgumentException | IOException e) {
            throw new IxvinixException(IxvinixErrorID.ERR_JWT_INVALID, "security", "Parse Token", "parseToken", e);
        }
    }
}
