package com.garnolio.main.api;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

    static {
        // Only request lines and statuses are logged; bodies can carry passwords and tokens
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
    }

    /**
     * This field must stay above both Retrofit fields, because static initializers run in source
     * order. If it moved below them, it would still be null when they are built.
     */
    static OkHttpClient httpClient = new okhttp3.OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();

    /**
     * The server's root URL. The system property api.base.url points the app at another server (the
     * backend stand-in in tests); the default is the production server.
     */
    static final String BASE_URL = System.getProperty("api.base.url", "https://api.neighborhood-service.example/");

    /**
     * Retrofit requires a base URL ending in "/". An endpoint path that starts with "/" would
     * resolve from the host root and skip v1/.
     */
    public static final Retrofit retrofitV1 = new Retrofit.Builder()
            .baseUrl(BASE_URL + "v1/")
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build();

    /**
     * Shares the same OkHttpClient, so both instances use one connection pool and the same
     * logging.
     */
    public static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build();

    public static Retrofit getRetrofitV1() {
        return retrofitV1;
    }

    public static Retrofit getRetrofit() {
        return retrofit;
    }

}
