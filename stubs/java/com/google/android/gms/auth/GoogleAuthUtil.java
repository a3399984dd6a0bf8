// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth is served by no registry here): only the
// member SettingsActivity calls. Asked with a "oauth2:server:client_id:<id>:api_scope:<scope>" scope, the library
// hands back a one-time authorization code for the chosen Google account, which the app then exchanges for tokens
// at https://accounts.google.com/o/oauth2/token; this stand-in issues a fresh one-time code itself.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /**
     * Unlike the library, this checks neither the calling thread nor the account.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException {
        return "4/" + UUID.randomUUID();
    }
}
