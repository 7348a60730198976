/*
 * Callback pair through which ApiTask reports a request's body or its failure.
 */
package com.galtatra.analytics.customerio;

public interface ApiResponse<T> {
    void onSuccess(T response);

    void onError(Throwable e);
}
