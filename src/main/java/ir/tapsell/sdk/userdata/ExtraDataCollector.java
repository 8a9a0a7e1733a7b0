/*
 * Builds one app-data request from the context, posts it asynchronously with the current
 * authorization headers, and on success saves the sent app list as the stored one; failures are
 * only logged. The callback reads the same request object that was posted, so the saved list is
 * the list the server received.
 */
package ir.tapsell.sdk.userdata;

import android.content.Context;

import ir.tapsell.sdk.AppPreferences;
import ir.tapsell.sdk.logging.Logger;
import ir.tapsell.sdk.models.requestModels.AppDataRequest;
import ir.tapsell.sdk.network.ApiService;
import ir.tapsell.sdk.network.ResponseCallback;
import ir.tapsell.sdk.network.RetrofitClient;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Collects the app data and posts it with the user's data to the server.
 */
public class ExtraDataCollector {

    private static final String TAG = "ExtraDataCollector";

    private final Context context;

    public ExtraDataCollector(Context context) {
        this.context = context;
    }

    public void collect() {
        // Built before the call and kept final so the callback can read it later.
        final AppDataRequest request = AppDataProvider.collectAppData(context);
        RetrofitClient.create(ApiService.class)
                .postUserData(AuthHeaders.getHeaders(), request)
                .enqueue(new ResponseCallback<Object, Object>() {
                    @Override
                    public void onSuccess(Call<ResponseBody> call, Object response) {
                        // Saved only after the server accepts, so a failed post leaves the
                        // previous stored list in place.
                        AppPreferences.getInstance().setStoredAppEntries(context, request.getInstalledApps());
                    }

                    @Override
                    public void onErrorResponse(Call<ResponseBody> call, Object response) {
                        // The server answered with an error; logged at info level and the stored
                        // list stays unchanged.
                        Logger.log(false, TAG, "user data not taken: " + response);
                    }

                    @Override
                    public void onRequestError(Call<ResponseBody> call, Throwable t) {
                        // Network or parsing failure; t.getMessage may be null, which Logger turns
                        // into the text "null".
                        Logger.error(TAG, t.getMessage(), t);
                    }
                });
    }
}
