/*
 * Holds a search call whose URL is given by the caller, with the keyword added as a query
 * parameter, through a service created once by a holder class.
 */
package com.jalmelio.video.api;

import com.jalmelio.netlib.api.ApiClient;
import com.jalmelio.authlib.entity.ApiResultEntity;
import com.jalmelio.video.presentation.search.pojo.SearchResultPOJO;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class SearchApi {
    public interface SearchService {
        @GET
        rx.Observable<ApiResultEntity<SearchResultPOJO>> search(@Url String url,
                                                         @Query("keyword") String keyword);
    }

    private static class SearchServiceHolder {
        static final SearchService service = ApiClient.getInstance().create(SearchService.class);
    }

    public static SearchService getService() {
        return SearchServiceHolder.service;
    }

    /**
     * The caller supplies the full search URL; applySchedulers unwraps the ApiResultEntity and
     * returns the SearchResultPOJO stream.
     */
    public static rx.Observable<SearchResultPOJO> search(String url,String keyword) {
        return ApiClient.applySchedulers(getService().search(url,keyword));
    }
}
