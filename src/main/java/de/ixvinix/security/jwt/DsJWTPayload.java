/*
 * Jackson target for a JWT payload. It keeps only sub and exp, and through ignoreUnknown it skips
 * any other claim instead of failing.
 */
package de.ixvinix.security.jwt;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The claims of an ixvinix JWT that are read here: the subject (user@system) and the expiry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DsJWTPayload {
    private String sub;
    /**
     * Stays 0 when the payload has no exp claim.
     */
    private long exp;

    public String getSub() {
        return sub;
    }

    /**
     * @return the expiry in seconds since the epoch
     */
    public long getExp() {
        return exp;
    }
}
