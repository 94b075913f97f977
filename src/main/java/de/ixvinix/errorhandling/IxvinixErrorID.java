/*
 * Enumerates the error ids an IxvinixException carries. Its message starts with the constant's
 * name, as in ERR_NO_WORKING_URL.
 */
package de.ixvinix.errorhandling;

/**
 * The errors that an {@link IxvinixException} reports.
 */
public enum IxvinixErrorID {
    ERR_MISSING_AUTH_SERVER_URL,
    ERR_MISSING_AUTH_SERVER_ENDPOINT,
    ERR_CANNOT_RETRIEVE_DOMAIN,
    ERR_INVALID_JSON,
    ERR_JSON_PROCESSING,
    ERR_JWT_UNSUCCESSFUL_REQUEST,
    ERR_JWT_MISSING,
    ERR_JWT_EMPTY,
    ERR_JWT_INVALID,
    ERR_NO_WORKING_URL
}
