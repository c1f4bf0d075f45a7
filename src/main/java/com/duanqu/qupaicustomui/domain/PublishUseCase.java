/*
 * Wraps two remote calls, joining a topic and uploading a short video, as Rx observables. Each
 * public method builds its arguments, calls the Retrofit interface returned by api(), and passes
 * the resulting stream through ApiClient.applySchedulers. Uploads send the text fields as separate
 * multipart parts, and the video and cover files through a part map.
 */
package com.duanqu.qupaicustomui.domain;

import com.duanqu.qupaicustomui.dao.bean.MxVideoPOJO;
import com.jalmelio.netlib.api.ApiClient;
import com.jalmelio.authlib.entity.ApiResultEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public class PublishUseCase {

    /**
     * Sends a GET to joinUrl with the topic as the join query parameter. By its signature,
     * applySchedulers turns the ApiResultEntity<Boolean> stream into a Boolean stream.
     */
    public static Observable<Boolean> joinVideo(String joinUrl, String topic) {
        return ApiClient.applySchedulers(api().joinVideo(joinUrl, topic));
    }

    /**
     * 上传视频接口
     */
    public static Observable<MxVideoPOJO> publishVideo(String uploadUrl, MxVideoPOJO pojo) {

        // Each text field becomes its own part. The media type only labels the part body, and
        // Retrofit builds the form-data disposition from the @Part name.
        RequestBody share = RequestBody.create(MediaType.parse("multipart/form-data"), pojo.share);
        RequestBody desc = RequestBody.create(MediaType.parse("multipart/form-data"), pojo.desc);
        RequestBody location = RequestBody.create(MediaType.parse("multipart/form-data"), pojo.location);
        RequestBody operation = RequestBody.create(MediaType.parse("multipart/form-data"), pojo.operation);

        Map<String, RequestBody> map = new HashMap<>();
        File videoFile = new File(pojo.mOutputVideoPath);
        RequestBody file = RequestBody.create(MediaType.parse("*/mp4"), videoFile);
        // Retrofit writes each map key as name="key" in the part header. Embedding a closing quote
        // and filename here therefore yields name="video"; filename="<path>", which marks the part
        // as a file upload.
        map.put("video\"; filename=\"" + pojo.mOutputVideoPath + "\"", file);

        File thumbFile = new File(pojo.mOutputThumbPath);
        RequestBody thumb = RequestBody.create(MediaType.parse("image/*"), thumbFile);
        map.put("cover\"; filename=\"" + pojo.mOutputThumbPath + "\"", thumb);

        Observable<ApiResultEntity<MxVideoPOJO>> observable;
        // The join part is sent only when a topic is set, which selects the overload that declares
        // it. Otherwise the five-part variant is used.
        if (pojo.topic != null) {
            RequestBody topic = RequestBody.create(MediaType.parse("multipart/form-data"), pojo.topic);
            observable = api().publishVideo(uploadUrl, share, desc, location, operation, topic, map);
        } else {
            observable = api().publishVideo(uploadUrl, share, desc, location, operation, map);
        }
        return ApiClient.applySchedulers(observable);
    }

    /**
     * The holder class is loaded on the first api() call, so the Retrofit proxy is built once,
     * lazily, with the JVM guarding its initialization.
     */
    private static class PublishApiSingletonHolder {
        static final PublishRemoteApi instance = ApiClient.getInstance().create(PublishRemoteApi.class);
    }

    public static PublishRemoteApi api() {
        return PublishApiSingletonHolder.instance;
    }

    public interface PublishRemoteApi {

        @GET
        Observable<ApiResultEntity<Boolean>> joinVideo(@Url String joinUrl, @Query("join") String topic);

        /**
         * 小视频上传
         */
        @Multipart
        @POST
        Observable<ApiResultEntity<MxVideoPOJO>> publishVideo(@Url String uploadUrl,
                                                              @Part("share")RequestBody share, @Part("desc")RequestBody desc,
                                                              @Part("location") RequestBody location, @Part("operation")RequestBody operation,
                                                              @PartMap Map<String, RequestBody> body);

        /**
         * Same request as the overload above, plus a join part carrying the topic.
         */
        @Multipart
        @POST
        Observable<ApiResultEntity<MxVideoPOJO>> publishVideo(@Url String uploadUrl,
                                                              @Part("share") RequestBody share, @Part("desc") RequestBody desc,
                                                              @Part("location") RequestBody location, @Part("operation") RequestBody operation,
                                                              @Part("join") RequestBody topic,
                                                              @PartMap Map<String, RequestBody> body);

    }
}
