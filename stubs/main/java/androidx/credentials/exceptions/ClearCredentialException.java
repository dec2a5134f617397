/*
 * Stand-in for androidx.credentials.exceptions.ClearCredentialException (Jetpack Credential Manager; the Google sign-in service is not reached here).
 */
package androidx.credentials.exceptions;

public abstract class ClearCredentialException extends Exception {
    private final String type;

    protected ClearCredentialException(String type, String errorMessage) {
        super(errorMessage);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
