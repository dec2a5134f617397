/*
 * Stand-in for androidx.credentials.CredentialManagerCallback (Jetpack Credential Manager; the Google sign-in service is not reached here).
 */
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);

    void onError(E e);
}
