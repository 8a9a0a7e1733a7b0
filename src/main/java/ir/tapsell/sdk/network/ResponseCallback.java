/*
 * Turns Retrofit's raw-body callback into typed callbacks. A subclass fixes R and E as type
 * arguments, which are read by reflection when it is constructed. A 2xx body is parsed with Gson
 * into R, and an error body for codes of 400 and up is parsed into E. Transport failures and any
 * exception thrown while parsing go to onRequestError.
 */
package ir.tapsell.sdk.network;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseCallback<R, E> implements Callback<ResponseBody> {

    /**
     * Requires a direct subclass with concrete type arguments, such as an anonymous new
     * ResponseCallback<Foo, Bar>() {}. Otherwise the cast fails when the subclass is constructed.
     */
    private Type responseType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    private Type errorType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];

    protected ResponseCallback() {
    }

    public abstract void onSuccess(Call<ResponseBody> call, R response);

    public abstract void onErrorResponse(Call<ResponseBody> call, E response);

    public abstract void onRequestError(Call<ResponseBody> call, Throwable t);

    @Override
    public final void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
        onRequestError(call, t);
    }

    @Override
    public final void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
        try {
            if (response.isSuccessful()) {
                // With R as Void, no callback fires at all. If R is parameterized, for example
                // List<Foo>, this cast throws and the call ends in onRequestError.
                if (((Class) responseType).getName().equals(Void.class.getName())) return;
                onSuccess(call, new Gson().fromJson(response.body().string(), responseType));
            } else if (response.code() >= 400) {
                onErrorResponse(call, new Gson().fromJson(response.errorBody().string(), errorType));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This catches a null body, unreadable JSON and the cast errors above.
            onRequestError(call, e);
        }
    }
}
