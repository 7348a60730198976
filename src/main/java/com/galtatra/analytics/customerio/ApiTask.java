/*
 * Adapts a Retrofit call to ApiResponse, and the constructor enqueues the call at once, so
 * creating the object is what starts the request. Retrofit's callbacks are forwarded. An absent
 * body, including that of a non-2xx response, reaches onSuccess as null, and only transport
 * failures reach onError.
 */
package com.galtatra.analytics.customerio;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiTask<T> implements Callback<T> {
    final ApiResponse<T> apiResponse;

    public ApiTask(Call<T> call, ApiResponse<T> apiResponse) {
        this.apiResponse = apiResponse;

        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response != null && response.body() != null) {
            System.out.println(response.body());
            apiResponse.onSuccess(response.body());
        } else {
            apiResponse.onSuccess(null);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        apiResponse.onError(t);
    }
}
