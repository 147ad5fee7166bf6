/*
 * Declares the Retrofit HTTP calls the app makes, each returned as an RxJava Observable, so the
 * request runs when subscribed and delivers the parsed model or an error. Paths resolve against
 * the base URL of whichever Retrofit instance creates the interface.
 */
package com.galvodor.whereami.retrofit;

import com.galvodor.whereami.mainWindow.model.ReverseGeocodeModel;
import com.galvodor.whereami.mainWindow.model.wikiData.WikiModel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RxApi {

    /**
     * Sends the position, its accuracy radius, four network flags, an identifier, a language and a
     * key; each parameter becomes a query-string entry under exactly the name given, case
     * included.
     */
    @GET("where-am-i")
    Observable<ReverseGeocodeModel> getWhereAmI(@Query("latitude") double latitude,
                                                @Query("longitude") double longitude,
                                                @Query("acc") double acc,
                                                @Query("IsVpn") boolean IsVpn,
                                                @Query("IsCell") boolean IsCell,
                                                @Query("IsRoaming") boolean IsRoaming,
                                                @Query("IsProxy") boolean IsProxy,
                                                @Query("uuid") String uuid,
                                                @Query("localityLanguage") String localityLanguage,
                                                @Query("key") String key
    );

    @GET("reverse-geocode")
    Observable<ReverseGeocodeModel> getReverseGeocode(@Query("latitude") double latitude,
                                                      @Query("longitude") double longitude,
                                                      @Query("localityLanguage") String localityLanguage,
                                                      @Query("key") String key
    );

    /**
     * The fixed part of the query asks for entity site links as JSON; only the ids value changes
     * per call.
     */
    @GET("w/api.php?action=wbgetentities&format=json&props=sitelinks/urls")
    Observable<WikiModel> getWikiData(@Query("ids") String ids
    );
}
