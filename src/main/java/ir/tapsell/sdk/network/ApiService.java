/*
 * Declares the Retrofit endpoints the SDK calls, resolved against the base URL set in
 * RetrofitClient. Most calls return the raw ResponseBody, which ResponseCallback subclasses parse
 * with Gson. getToken instead returns a TokenResponse built by the Gson converter. Authorization
 * headers are supplied per call as a header map. The calls taking a @Url parameter use that URL in
 * place of the base URL.
 */
package ir.tapsell.sdk.network;

import ir.tapsell.sdk.models.requestModels.AdRequest;
import ir.tapsell.sdk.models.requestModels.AppDataRequest;
import ir.tapsell.sdk.models.requestModels.SuggestionStatusRequest;
import ir.tapsell.sdk.models.responseModels.TokenResponse;
import ir.tapsell.sdk.models.sentry.SentryCrashModel;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * TokenAuthenticator runs this call synchronously after a 401 and stores the returned token in
     * SessionInfo.
     */
    @GET("token/")
    Call<TokenResponse> getToken(@Header("developer-key") String developerKey);


    /**
     * With no path on the annotation, the whole target URL comes from the url argument.
     */
    @POST
    Call<ResponseBody> postSentryCrash(@Url String url,
                                       @Header("X-Sentry-Auth") String auth,
                                       @Body SentryCrashModel body);


    /**
     * Retrofit substitutes suggestionId into the path segment and URL-encodes it.
     */
    @POST("suggestions/{suggestionsId}/status/")
    Call<ResponseBody> updateSuggestionStatus(@Path("suggestionsId") String suggestionId,
                                              @HeaderMap Map<String, String> authorization,
                                              @Body SuggestionStatusRequest body);


    @POST("user-data")
    Call<ResponseBody> postUserData(@HeaderMap Map<String, String> authorization,
                                    @Body AppDataRequest request);

    @POST("suggestions/")
    Call<ResponseBody> postSuggestions(@HeaderMap Map<String, String> authorization,
                                       @Body AdRequest request);

    /**
     * CachedRequestSender replays every queued request through this plain GET, whatever method was
     * stored.
     */
    @GET
    Call<ResponseBody> fetchUrl(@Url String url);

    @POST("native/video")
    Call<ResponseBody> postNativeVideo(@HeaderMap Map<String, String> authorization,
                                       @Body AdRequest request);

    /**
     * The key is sent as a query parameter, not a header.
     */
    @GET("sdks/config")
    Call<ResponseBody> getConfig(@Query("secretKey") String secretKey);

    @POST("native/banner")
    Call<ResponseBody> postNativeBanner(@HeaderMap Map<String, String> authorization,
                                        @Body AdRequest request);


}
