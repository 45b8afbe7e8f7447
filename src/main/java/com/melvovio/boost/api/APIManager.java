/*
 * Holds one Retrofit-backed ServerAPI for the app, created lazily on the first getManager call and
 * reused afterwards.
 */
package com.melvovio.boost.api;

import com.melvovio.boost.BuildConfig;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIManager {

    private static APIManager manager;
    private ServerAPI serverAPI;

    public static APIManager getManager() {
        if (manager == null) {
            manager = new APIManager();
        }
        return manager;
    }

    private APIManager() {
        // The builder comes from HttpClientHelper with its socket factory already set; Gson parses
        // response bodies, and ServerAPI's relative paths resolve against BuildConfig.SERVER_FULL.
        final OkHttpClient.Builder httpClient = new HttpClientHelper().getOkHttpClientBuilder();
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_FULL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        serverAPI = retrofit.create(ServerAPI.class);
    }

    public ServerAPI getServerAPI() {
        return serverAPI;
    }

}
