/*
 * Fetches keyword suggestions from a URL given by the caller, through a service created once by a
 * holder class.
 */
package com.jalmelio.video.api;

import com.jalmelio.netlib.api.ApiClient;
import com.jalmelio.authlib.entity.ApiResultEntity;
import com.jalmelio.video.presentation.publish.pojo.SuggestWordListPOJO;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class SuggestApi {
    public interface SuggestService {
        @GET
        rx.Observable<ApiResultEntity<SuggestWordListPOJO>> fetchSuggestions(@Url String url, @Query("keyword") String keyword);
    }

    private static class SuggestServiceHolder {
        static final SuggestService service = ApiClient.getInstance().create(SuggestService.class);
    }

    public static SuggestService getService() {
        return SuggestServiceHolder.service;
    }

    /**
     * The keyword is added as the keyword query parameter; applySchedulers returns only the
     * SuggestWordListPOJO payload.
     */
    public static rx.Observable<SuggestWordListPOJO> suggest(String url, String keyword) {
        return ApiClient.applySchedulers(getService().fetchSuggestions(url,keyword));
    }
}
