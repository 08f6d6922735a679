/*
 * Builds a Retrofit instance for a given base URL, with Gson as its converter.
 */
package com.mellalix.payment.kit;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PWERetrofitclient {
    /**
     * Callbacks run on the main thread, where the checkout shows its toast and dialogs.
     */
    public static Retrofit getClient(String baseUrl) {
        // A new handler and client are made on every call and nothing is cached; Retrofit rejects
        // a base URL that does not end in "/".
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
    }
}
