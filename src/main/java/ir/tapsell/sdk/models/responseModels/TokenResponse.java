package ir.tapsell.sdk.models.responseModels;

/**
 * Reply of the token request: the session token.
 */
public class TokenResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
