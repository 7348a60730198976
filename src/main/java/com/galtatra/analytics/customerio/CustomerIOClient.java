/*
 * Retrofit declaration of the Customer.io endpoints used by CustomerIOManager; each method yields
 * a Call<String> that ApiTask enqueues. The leading slash in each path makes Retrofit resolve it
 * from the host root of the base URL. Form-encoded methods send their @Field values as a
 * urlencoded body, and sendEvent adds every entry of its map, such as data[device]=android, to
 * that same body.
 */
package com.galtatra.analytics.customerio;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface CustomerIOClient {

    @POST("/auth/{user_id}")
    Call<String> authenticate(@Path("user_id") String userId);

    @FormUrlEncoded
    @PUT("/api/v1/customers/{user_id}")
    Call<String> updateCustomer(@Path("user_id") String userId, @Field("email") String email, @Field("created_at") String created_at,
                                @Field("first_name") String first_name, @Field("plan") String plan, @Field("device") String device, @Field("language-setting") String lang, @Field("App_language_code") String langcode);


    @FormUrlEncoded
    @POST("/api/v1/customers/{user_id}/events")
    Call<String> sendEvent(@Path("user_id") String userId, @Field("name") String eventName, @FieldMap HashMap<String, String> eventAttributes);

    @DELETE("/api/v1/customers/{user_id}")
    Call<String> deleteCustomer(@Path("user_id") String userId);

}
