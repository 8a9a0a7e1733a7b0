package com.dallero.sdk.adview.adutils;

/**
 * Receives the server's verdict on a token.
 */
public interface VerifyTokenListener {
    enum TokenResult {
        SUCCESS, TOKEN_NOT_FOUND, TOKEN_EXPIRED, NOT_USED, INTERNAL_ERROR
    }

    void onTokenVerified(TokenResult result);
}
