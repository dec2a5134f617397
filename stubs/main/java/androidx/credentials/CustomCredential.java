/*
 * Stand-in for androidx.credentials.CustomCredential (Jetpack Credential Manager; the Google sign-in service is not reached here).
 */
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
