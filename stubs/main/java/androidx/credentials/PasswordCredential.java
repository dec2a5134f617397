/*
 * Stand-in for androidx.credentials.PasswordCredential (Jetpack Credential Manager; the Google sign-in service is not reached here).
 */
package androidx.credentials;

import android.os.Bundle;

public class PasswordCredential extends Credential {
    public static final String TYPE_PASSWORD_CREDENTIAL = "android.credentials.TYPE_PASSWORD_CREDENTIAL";
    private final String id;
    private final String password;

    public PasswordCredential(String id, String password) {
        super(TYPE_PASSWORD_CREDENTIAL, new Bundle());
        this.id = id;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }
}
