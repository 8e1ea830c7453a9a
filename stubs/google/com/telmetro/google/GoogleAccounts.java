// Stand-in for the phone's Google accounts, on the test and run class path only: Google's sign-in
// service is not rebuilt here. A Robolectric shadow of the phone's credential service
// (android.credentials.CredentialManager), registered for every run in robolectric.properties. A run
// puts accounts on the phone with add(name, email); reset() takes them off (each test starts with
// none). A request with the Sign in with Google option is answered with the first account's Google ID
// token credential: a JWT whose payload holds sub, email, name and the option's server client id as
// aud, unsigned (nothing here could check a signature). With no account on the phone it answers that
// there is no credential.
package com.telmetro.google;

import android.content.Context;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.CredentialOption;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CredentialManager.class, minSdk = 34)
public class GoogleAccounts {
    private record Account(String name, String email) {}

    private static final List<Account> accounts = new CopyOnWriteArrayList<>();

    /** Puts a Google account on the phone. */
    public static void add(String name, String email) {
        accounts.add(new Account(name, email));
    }

    /** Takes every account off the phone. */
    public static void reset() {
        accounts.clear();
    }

    @Implementation
    protected void getCredential(
            Context context, GetCredentialRequest request, CancellationSignal cancel, Executor executor,
            OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        for (CredentialOption option : request.getCredentialOptions()) {
            if (accounts.isEmpty() || !option.getType().equals(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL)) continue;
            Account account = accounts.get(0);
            String clientId = GetSignInWithGoogleOption.createFrom(option.getCredentialRetrievalData()).getServerClientId();
            GoogleIdTokenCredential google = new GoogleIdTokenCredential.Builder()
                    .setId(account.email())
                    .setIdToken(idToken(account, clientId))
                    .setDisplayName(account.name())
                    .build();
            Credential credential = new Credential(google.getType(), google.getData());
            executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
            return;
        }
        executor.execute(() -> callback.onError(
                new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No Google account is on this phone.")));
    }

    private static String idToken(Account account, String clientId) {
        String payload;
        try {
            payload = new JSONObject()
                    // Google's id of the account: the same for an email every time.
                    .put("sub", UUID.nameUUIDFromBytes(account.email().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString())
                    .put("email", account.email())
                    .put("name", account.name())
                    .put("aud", clientId)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
    }
}
