/*
 * Stand-in for androidx.credentials.CredentialOption (Jetpack Credential Manager; the Google sign-in service is not reached here).
 * Base of the options a GetCredentialRequest carries.
 */
package androidx.credentials;

import android.os.Bundle;

public abstract class CredentialOption {
    private final String type;
    private final Bundle requestData;

    protected CredentialOption(String type, Bundle requestData) {
        this.type = type;
        this.requestData = requestData;
    }

    public String getType() {
        return type;
    }

    public Bundle getRequestData() {
        return requestData;
    }
}
