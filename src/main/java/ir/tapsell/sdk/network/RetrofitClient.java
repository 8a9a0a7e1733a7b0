/*
 * Keeps one shared Retrofit instance for the service interfaces. The static block first builds it
 * with the default client. The first create call then adds a logging interceptor, a User-Agent
 * interceptor and TokenAuthenticator to the shared client builder and rebuilds Retrofit. Later
 * calls reuse that instance.
 */
package ir.tapsell.sdk.network;

import ir.tapsell.sdk.userdata.DataProvider;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl("https://api.adnetwork.example/v2/")
                    .addConverterFactory(GsonConverterFactory.create());

    private static Retrofit retrofit;

    /**
     * Level NONE means the logging interceptor records nothing.
     */
    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.NONE);
    private static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();


    static {
        retrofit = builder.build();
    }

    public static <S> S create(Class<S> serviceClass) {
        // The logging interceptor acts as the marker that setup is done, so the interceptors and
        // authenticator are added only once.
        if (!clientBuilder.interceptors().contains(loggingInterceptor)) {
            clientBuilder.addInterceptor(loggingInterceptor);
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    // The device token is read for each request, and header() replaces any
                    // User-Agent the request already carries.
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("User-Agent", DataProvider.getInstance().getDeviceToken())
                            .method(original.method(), original.body());
                    return chain.proceed(requestBuilder.build());
                }
            });
            // On a 401, OkHttp asks TokenAuthenticator for a retried request that carries a fresh
            // authorization header.
            clientBuilder.authenticator(new TokenAuthenticator());
            builder.client(clientBuilder.build());
            retrofit = builder.build();
        }

        return retrofit.create(serviceClass);
    }

}
