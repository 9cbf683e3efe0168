package com.valtavel.dastan.connections;

import com.valtavel.dastan.utils.Constants;

import retrofit2.Retrofit;

/**
 * One Retrofit for the process, on Constants.BASEURL. Calls give full URLs (@Url), so the base
 * only completes relative ones.
 */
public class APIClient {

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(Constants.BASEURL).build();
        }
        return retrofit;
    }
}
