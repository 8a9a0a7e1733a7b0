package ir.tapsell.sdk.userdata;

import java.util.HashMap;
import java.util.Map;

/**
 * The authorization the ad API takes: the session token.
 */
public class AuthHeaders {

    public static String getAuthorization() {
        return SessionInfo.getSessionToken();
    }

    /**
     * Empty while no token is known; the server's 401 then has TokenAuthenticator fetch one.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String authorization = getAuthorization();
        if (authorization != null) {
            headers.put("authorization", authorization);
        }
        return headers;
    }
}
