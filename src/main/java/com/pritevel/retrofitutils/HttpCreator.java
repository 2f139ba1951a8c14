package com.pritevel.retrofitutils;

import com.pritevel.retrofitutils.service.HttpService;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holds the one HttpService every request goes through; init must run before the first request.
 */
public class HttpCreator {
    private static HttpService service;

    /**
     * Relative request URLs resolve against baseUrl; absolute ones pass through unchanged.
     */
    public static void init(String baseUrl, OkHttpClient client) {
        // Retrofit requires baseUrl to end with '/'. A later init affects only calls built
        // afterwards. Bodies convert to and from String.
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(HttpService.class);
    }

    /**
     * Null until init runs.
     */
    static HttpService getService() {
        return service;
    }
}
