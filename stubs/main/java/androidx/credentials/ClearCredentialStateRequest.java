/*
 * Stand-in for androidx.credentials.ClearCredentialStateRequest (Jetpack Credential Manager; the Google sign-in service is not reached here).
 */
package androidx.credentials;

public class ClearCredentialStateRequest {
    public ClearCredentialStateRequest() {
    }
}
