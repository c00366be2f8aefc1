/*
 * Declares one image search request whose format, query text, filters and skip offset all go as
 * URL query parameters to a plain Retrofit callback.
 */
package it.called.android.api;

import it.called.android.models.bing.ImageSearchResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface BingAPIService {

    @GET("/Image")
    void search(@Query("$format") String format,
                @Query("Query") String query,
                @Query("ImageFilters") String filters,
                @Query("$skip") String skip,
                Callback<ImageSearchResponse> cb);
}
