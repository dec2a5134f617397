/*
 * Stand-in for androidx.credentials.exceptions.NoCredentialException (Jetpack Credential Manager; the Google sign-in service is not reached here).
 * Answered when a request finds no credential that fits it.
 */
package androidx.credentials.exceptions;

public class NoCredentialException extends GetCredentialException {
    public static final String TYPE_FRAMEWORK_TYPE_NO_CREDENTIAL = "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL";

    public NoCredentialException(String errorMessage) {
        super(TYPE_FRAMEWORK_TYPE_NO_CREDENTIAL, errorMessage);
    }
}
