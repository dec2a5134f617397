/*
 * Stand-in for com.google.android.libraries.identity.googleid.GoogleIdTokenCredential (Sign in
 * with Google for Credential Manager): reads the Google account out of a custom credential's data.
 */
package com.google.android.libraries.identity.googleid;

import android.net.Uri;
import android.os.Bundle;

import androidx.credentials.CustomCredential;

public class GoogleIdTokenCredential extends CustomCredential {
    private static final String KEY = "com.google.android.libraries.identity.googleid.";
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = KEY + "TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";

    private GoogleIdTokenCredential(Bundle data) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    /**
     * A missing id or token throws IllegalArgumentException in this stub, where the library throws
     * GoogleIdTokenParsingException, so a catch written for that type will not see it.
     */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        if (data.getString(KEY + "BUNDLE_KEY_ID") == null || data.getString(KEY + "BUNDLE_KEY_ID_TOKEN") == null) {
            throw new IllegalArgumentException("not a Google ID token credential");
        }
        return new GoogleIdTokenCredential(data);
    }

    public String getId() {
        return getData().getString(KEY + "BUNDLE_KEY_ID");
    }

    public String getIdToken() {
        return getData().getString(KEY + "BUNDLE_KEY_ID_TOKEN");
    }

    public String getDisplayName() {
        return getData().getString(KEY + "BUNDLE_KEY_DISPLAY_NAME");
    }

    public Uri getProfilePictureUri() {
        String uri = getData().getString(KEY + "BUNDLE_KEY_PROFILE_PICTURE_URI");
        return uri == null ? null : Uri.parse(uri);
    }
}
