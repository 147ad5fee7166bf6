package com.galvodor.whereami.retrofit;

import javax.net.SocketFactory;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instances for the reverse-geocode API and the Wikidata API. Their base URLs
 * are the system properties geocode.api.url and wikidata.api.url.
 */
public class RetrofitClient {
    private static Retrofit instance;
    private static Retrofit wikiDataInstance;

    public static Retrofit getInstance() {
        if (instance == null || !instance.baseUrl().toString().equals(getGeocodeApiUrl()))
            instance = build(getGeocodeApiUrl(), new OkHttpClient());
        return instance;
    }

    /**
     * Every call builds a new client whose sockets come from the given factory, e.g. the one of
     * the network the request must go through.
     */
    public static Retrofit getInstance(SocketFactory socketFactory) {
        return build(getGeocodeApiUrl(), new OkHttpClient.Builder().socketFactory(socketFactory).build());
    }

    public static Retrofit getInstanceForWikiData() {
        String url = System.getProperty("wikidata.api.url", "https://www.wikidata.org/");
        if (wikiDataInstance == null || !wikiDataInstance.baseUrl().toString().equals(url))
            wikiDataInstance = build(url, new OkHttpClient());
        return wikiDataInstance;
    }

    private static String getGeocodeApiUrl() {
        return System.getProperty("geocode.api.url", "https://api.company.example/");
    }

    private static Retrofit build(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
