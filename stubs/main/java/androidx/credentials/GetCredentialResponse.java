/*
 * Stand-in for androidx.credentials.GetCredentialResponse (Jetpack Credential Manager; the Google sign-in service is not reached here).
 */
package androidx.credentials;

public class GetCredentialResponse {
    private final Credential credential;

    public GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
