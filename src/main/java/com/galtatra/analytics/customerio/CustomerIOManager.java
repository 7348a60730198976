/*
 * Singleton client for Customer.io. It builds an OkHttp client that adds Basic authentication to
 * every request, a Retrofit proxy of CustomerIOClient, and a list of language codes whose "enCU"
 * entry gates each request and each preference access. Requests go through ApiTask, so the public
 * calls return at once and results arrive later on ApiResponse. The stored user id and the set of
 * sent "finished" events live in the preferences of GaltaTraActivity.getActivity(), which must be
 * non-null whenever they are read or written. An event is sent only when both a user id and a
 * saved email exist.
 */
package com.galtatra.analytics.customerio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.galtatra.GaltaTraActivity;
import com.galtatra.utils.LSUserHandlerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class CustomerIOManager {
    // Customer.io base fields
    public static String CIO_STATE_DEVICE = "device";
    public static String CIO_STATE_LANGUAGE_CODE = "App_language_code";
    public static String CIO_STATE_DEVICE_LANGUAGE = "language-setting";
    public static String CIO_STATE_DATE = "date";
    public static String CIO_STATE_LOCATION = "App_location";

    // Events
    public static String CIO_EVENT_APP_OPEN = "App_open";
    public static String CIO_EVENT_EMAIL_FILL = "Email_address_fill_in";
    public static String CIO_EVENT_PURCHASE_BTN_CLICKED = "Purchase_button";
    public static String CIO_EVENT_PURCHASED_FULL = "Full_version_purchased";
    public static String CIO_EVENT_PURCHASED_CURSIVE = "cursive_purchased";
    public static String CIO_EVENT_PURCHASED_SHAPES = "shapes_purchased";
    public static String CIO_EVENT_PURCHASED_BLOCK_LETTERS = "block_purchased";

    public static String CIO_EVENT_PROMOCODE_REDEEMED = "Promocode_redeemed";
    /**
     * Templates for String.format. Formatting with "A" gives "Letter_A_finished_level1", whose
     * "finished" makes it subject to the once-only rule in sendEvent.
     */
    public static String CIO_EVENT_FINISH_LETTER_LEVEL1 = "Letter_%s_finished_level1";
    public static String CIO_EVENT_FINISH_LETTER_LEVEL2 = "Letter_%s_finished_level2";

    public static String CIO_EVENT_FINISH_LETTER_LEVEL1_FREE = "Level1_finished_free";
    public static String CIO_EVENT_FINISH_LETTER_LEVEL1_FULL = "Level1_finished_full";

    public static String CIO_EVENT_FINISH_LETTER_LEVEL2_FREE = "Level2_finished_free";
    public static String CIO_EVENT_FINISH_LETTER_LEVEL2_FULL = "Level2_finished_full";

    /**
     * Read once when the class initializes, so setting the customerio.url property later has no
     * effect.
     */
    private static final String API_BASE_URL = System.getProperty("customerio.url", "https://track.customer.io/");

    private static final String SITE_ID = "YOUR_SITE_ID";
    private static final String SECRET_API_KEY = "YOUR_SECRET_API_KEY";

    private final String TAG = "CustomerIOManager";
    private final String USER_ID_KEY = "userIdKey";
    /**
     * Keys in the activity's private preferences; renaming them orphans the values already stored
     * under the old names.
     */
    private final String SENT_EVENTS_KEY = "sentEventsKey";

    private final OkHttpClient httpClient;
    private final Retrofit retrofit;
    private final CustomerIOClient api;
    /**
     * Filled once in the constructor and shared through getAvailableLanguage; every guard in this
     * class checks it for "enCU".
     */
    private final ArrayList<String> availableLanguage = new ArrayList<>();

    /**
     * Sent-event names are kept in the activity's private preferences, so they survive restarts.
     * GaltaTraActivity.getActivity() must be non-null here.
     */
    private boolean hasEventAlreadySent(String eventName) {
        if (availableLanguage.contains("enCU")) {
            final SharedPreferences prefs = GaltaTraActivity.getActivity().getPreferences(Activity.MODE_PRIVATE);
            final Set<String> sentTask = prefs.getStringSet(SENT_EVENTS_KEY, null);
            if (sentTask == null) {
                return false;
            }

            return (sentTask.contains(eventName));
        }

        return false;
    }

    private void saveSentEvent(String eventName) {
        if (availableLanguage.contains("enCU")) {
            final SharedPreferences prefs = GaltaTraActivity.getActivity().getPreferences(Activity.MODE_PRIVATE);
            Set<String> sentTask = prefs.getStringSet(SENT_EVENTS_KEY, null);
            // the stored set must not be modified in place, so work on a copy
            sentTask = sentTask == null ? new HashSet<String>() : new HashSet<String>(sentTask);
            sentTask.add(eventName);

            final SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet(SENT_EVENTS_KEY, sentTask);
            // commit writes synchronously, so the event is recorded before sendEvent goes on to
            // issue the request.
            editor.commit();
        }
    }

    protected CustomerIOManager() {
        // Interceptor will automatically add authenticate header with API secret key to every request
        httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // key = site id : secret api key
                // authorize header will contain base64 of above
                final String SITEID_API_SECRET = String.format("%s:%s", SITE_ID, SECRET_API_KEY);
                // NO_WRAP keeps the Base64 text on one line, since a line break inside a header
                // value would make the request invalid. header() replaces any Authorization header
                // the request already had.
                String basic = "Basic " + Base64.encodeToString(SITEID_API_SECRET.getBytes(), Base64.NO_WRAP);
                Request request = original.newBuilder().header("Authorization", basic).build();
                return chain.proceed(request);
            }
        }).build();

        // Converters are tried in order, so the scalars converter handles the String bodies of
        // every CustomerIOClient call before Gson is consulted.
        retrofit = new Retrofit.Builder().baseUrl(API_BASE_URL).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).client(httpClient).build();
        api = retrofit.create(CustomerIOClient.class);

        availableLanguage.add("enUS");
        availableLanguage.add("deDE");
        availableLanguage.add("fiFI");
        availableLanguage.add("seSE");
        availableLanguage.add("enCU");
        availableLanguage.add("frFR");
        availableLanguage.add("nvNV");
        availableLanguage.add("nlNL");
        availableLanguage.add("dkDK");
        availableLanguage.add("ptBR");
        availableLanguage.add("esES");
        availableLanguage.add("ptBR_full");
        availableLanguage.add("esES_full");
        availableLanguage.add("saSA_full");
        availableLanguage.add("nlNL_full");
    }

    public static CustomerIOManager getInstance() {
        return ApiManagerHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization makes that thread-safe without locking.
     */
    private static class ApiManagerHolder {
        private static final CustomerIOManager INSTANCE = new CustomerIOManager();
    }

    // Update customer
    public void updateCustomer(String customer_id, String email, String created_at, String first_name, String plan, ApiResponse<String> apiResponse) {
        // Without a non-empty email nothing is sent and apiResponse is never called, so callers
        // must not wait on it. The language-setting field gets the device locale, for example
        // "de_DE", while the app code is fixed.
        if(availableLanguage.contains("enCU") && email != null  && email.length() > 0)
            new ApiTask<>(api.updateCustomer(customer_id, email, created_at, first_name, plan, "android", Locale.getDefault().toString(), "en_CU"), apiResponse);
    }

    // Update customer events
    public synchronized void sendEvent(String userID, String eventName, HashMap<String, String> value) {
        if (availableLanguage.contains("enCU")) {
            // Only names containing "finished" are deduplicated. A repeated one is dropped.
            if (hasEventAlreadySent(eventName) && eventName.contains("finished")) {
                return;
            }

            // Example: with a saved email, the first "Level1_finished_full" is recorded and sent,
            // and a second one returns at the check above. Without an email it is neither recorded
            // nor sent, so it can still go out later once an email exists.
            if (eventName.contains("finished") && LSUserHandlerUtil.getSavedUserEmail().length() != 0) {
                // Recorded only when a saved email lets the request be made, whatever its outcome.
                saveSentEvent(eventName);
            }

            this.sendEvent(userID, eventName, value, new ApiResponse<String>() {
                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, "event send success");
                }

                @Override
                public void onError(Throwable e) {
                    Log.d(TAG, "event send response error:" + e.getLocalizedMessage());
                }
            });
        }
    }

    public synchronized void sendEvent(String userId, String eventName, HashMap<String, String> attributes, ApiResponse<String> apiResponse) {
        if (availableLanguage.contains("enCU")) {
            // A null userId or an empty saved email drops the event silently, and apiResponse is
            // never called.
            if (userId != null && LSUserHandlerUtil.getSavedUserEmail().length() != 0) {
                // The caller's map is modified in place, so a map reused for another call already
                // holds these data[...] entries.
                attributes.put("data[" + CIO_STATE_DEVICE + "]", "android");
                attributes.put("data[" + CIO_STATE_LANGUAGE_CODE + "]", "en_CU");
                attributes.put("data[" + CIO_STATE_DEVICE_LANGUAGE + "]", Locale.getDefault().toString());

                new ApiTask<>(api.sendEvent(userId, eventName, attributes), apiResponse);
            }
        }
    }

    // De-register user
    public void deleteCustomer(String customer_id, ApiResponse<String> apiResponse) {
        if (availableLanguage.contains("enCU")) {
            new ApiTask<>(api.deleteCustomer(customer_id), apiResponse);
        }
    }

    public String savedUserID() {
        if (availableLanguage.contains("enCU")) {
            final SharedPreferences prefs = GaltaTraActivity.getActivity().getPreferences(Activity.MODE_PRIVATE);
            // Returns null when no id has been saved yet, which makes sendEvent skip the request.
            return prefs.getString(USER_ID_KEY, null);
        }

        return null;
    }

    public void saveUserId(String userId) {
        if (availableLanguage.contains("enCU")) {
            final SharedPreferences.Editor editor = GaltaTraActivity.getActivity().getPreferences(Activity.MODE_PRIVATE).edit();
            editor.putString(USER_ID_KEY, userId);
            editor.commit();
        }
    }

    public ArrayList<String> getAvailableLanguage() {
        // Returns the live list, not a copy, so a caller that removes "enCU" turns off every
        // request and preference access in this class.
        return availableLanguage;
    }
}
