/*
 * Stand-in for androidx.credentials.PublicKeyCredential (Jetpack Credential Manager; the Google sign-in service is not reached here).
 */
package androidx.credentials;

import android.os.Bundle;

public class PublicKeyCredential extends Credential {
    public static final String TYPE_PUBLIC_KEY_CREDENTIAL = "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL";
    private final String authenticationResponseJson;

    public PublicKeyCredential(String authenticationResponseJson) {
        super(TYPE_PUBLIC_KEY_CREDENTIAL, new Bundle());
        this.authenticationResponseJson = authenticationResponseJson;
    }

    public String getAuthenticationResponseJson() {
        return authenticationResponseJson;
    }
}
