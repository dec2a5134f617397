/*
 * Stand-in for androidx.credentials.exceptions.GetCredentialException (Jetpack Credential Manager; the Google sign-in service is not reached here).
 */
package androidx.credentials.exceptions;

public abstract class GetCredentialException extends Exception {
    private final String type;

    protected GetCredentialException(String type, String errorMessage) {
        super(errorMessage);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
