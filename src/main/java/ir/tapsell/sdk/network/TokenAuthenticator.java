package ir.tapsell.sdk.network;

import ir.tapsell.sdk.models.responseModels.TokenResponse;
import ir.tapsell.sdk.userdata.AuthHeaders;
import ir.tapsell.sdk.userdata.DataProvider;
import ir.tapsell.sdk.userdata.SessionInfo;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Refreshes the session token and retries the failed request with new authorization.
 */
public class TokenAuthenticator implements Authenticator {

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // Runs synchronously on OkHttp's thread. The token call goes through this same client, so a
        // 401 to the token call itself is given up rather than answered with another token call.
        if (response.request().url().encodedPath().endsWith("/token/")) return null;
        retrofit2.Response<TokenResponse> tokenResponse = RetrofitClient.create(ApiService.class)
                .getToken(DataProvider.getInstance().getTapsellKey()).execute();
        if (tokenResponse.isSuccessful()) {
            SessionInfo.setSessionToken(tokenResponse.body().getToken());
            return response.request().newBuilder()
                    .header("authorization", AuthHeaders.getAuthorization())
                    .build();
        }
        // Returning null tells OkHttp to give up and return the 401 response.
        return null;
    }
}
