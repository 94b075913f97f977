/*
 * A checked exception whose message is built from the error id and where the error happened. Only
 * the id is kept as a field, for callers to test.
 */
package de.ixvinix.errorhandling;

/**
 * An error of ixvinix, with its id and where it happened: the component, the logical source and
 * the method.
 */
public class IxvinixException extends Exception {
    private static final long serialVersionUID = 1L;

    private final IxvinixErrorID errorID;

    public IxvinixException(IxvinixErrorID errorID, String component, String sourceLogical, String sourceMethod) {
        this(errorID, component, sourceLogical, sourceMethod, null);
    }

    public IxvinixException(IxvinixErrorID errorID, String component, String sourceLogical, String sourceMethod, Throwable cause) {
        // With ERR_JWT_INVALID, security, Parse Token and parseToken, the message reads
        // "ERR_JWT_INVALID in security (Parse Token, parseToken)"; null parts print as null.
        super(errorID + " in " + component + " (" + sourceLogical + ", " + sourceMethod + ")", cause);
        this.errorID = errorID;
    }

    public IxvinixErrorID getErrorID() {
        return errorID;
    }
}
