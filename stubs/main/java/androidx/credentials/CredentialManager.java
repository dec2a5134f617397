/*
 * Stand-in for androidx.credentials.CredentialManager together with the Google account provider
 * behind it (Play services, not reached here). A Google ID option is answered with an account
 * made from the request: an account id unique per install (a UUID kept in SharedPreferences) and
 * an unsigned JWT-form ID token carrying the option's server client id as "aud" and its nonce, so
 * the SDK's login goes on to its own server. As with the real provider, a request filtered to
 * authorized accounts finds none until the account has signed in once without the filter.
 * Results are answered asynchronously on the executor given.
 */
package androidx.credentials;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Executor;

public class CredentialManager {
    private static final String GOOGLE_ID = "com.google.android.libraries.identity.googleid.";
    private final Context context;

    private CredentialManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager(context);
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                return;
            }
            for (CredentialOption option : request.getCredentialOptions()) {
                if ((GOOGLE_ID + "TYPE_GOOGLE_ID_TOKEN_CREDENTIAL").equals(option.getType())) {
                    try {
                        Credential credential = googleAccount(option.getRequestData());
                        if (credential != null) {
                            callback.onResult(new GetCredentialResponse(credential));
                            return;
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            callback.onError(new NoCredentialException("No credentials available"));
        });
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                          Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> {
            if (cancellationSignal == null || !cancellationSignal.isCanceled()) {
                callback.onResult(null);
            }
        });
    }

    /**
     * Returns null when the option asks for authorized accounts only and this account has not yet
     * signed in for that server client id.
     */
    private Credential googleAccount(Bundle option) throws JSONException {
        String clientId = option.getString(GOOGLE_ID + "BUNDLE_KEY_SERVER_CLIENT_ID", "");
        SharedPreferences prefs = context.getSharedPreferences("androidx.credentials.stub", Context.MODE_PRIVATE);
        String accountId = prefs.getString("google_account_id", null);
        if (accountId == null) {
            accountId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("google_account_id", accountId).commit();
        }
        if (option.getBoolean(GOOGLE_ID + "BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS")
                && !prefs.getBoolean("authorized_" + clientId, false)) {
            return null;
        }
        prefs.edit().putBoolean("authorized_" + clientId, true).commit();

        String email = "player." + accountId.substring(0, 12) + "@gmail.com";
        long now = System.currentTimeMillis() / 1000;
        JSONObject claims = new JSONObject()
                .put("iss", "https://accounts.google.com")
                .put("aud", clientId)
                .put("azp", clientId)
                .put("sub", accountId)
                .put("email", email)
                .put("name", "Player " + accountId.substring(0, 6))
                .put("iat", now)
                .put("exp", now + 3600);
        String nonce = option.getString(GOOGLE_ID + "BUNDLE_KEY_NONCE");
        if (nonce != null) {
            claims.put("nonce", nonce);
        }
        String idToken = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString()) + ".";

        Bundle data = new Bundle();
        data.putString(GOOGLE_ID + "BUNDLE_KEY_ID", email);
        data.putString(GOOGLE_ID + "BUNDLE_KEY_ID_TOKEN", idToken);
        data.putString(GOOGLE_ID + "BUNDLE_KEY_DISPLAY_NAME", claims.getString("name"));
        return new CustomCredential(GOOGLE_ID + "TYPE_GOOGLE_ID_TOKEN_CREDENTIAL", data);
    }

    private static String base64Url(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
