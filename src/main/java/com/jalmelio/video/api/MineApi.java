/*
 * Declares the Retrofit endpoints for user profiles, messages and follow relations. The service is
 * created once through a holder class, and each static wrapper passes its call through
 * ApiClient.applySchedulers, which turns an ApiResultEntity<T> stream into an Observable<T>.
 */
package com.jalmelio.video.api;

import com.jalmelio.netlib.api.ApiClient;
import com.jalmelio.authlib.entity.ApiResultEntity;
import com.jalmelio.video.presentation.mine.pojo.MineHomePOJO;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public class MineApi {
    public interface MineService {
        @GET
        Observable<ApiResultEntity<MineHomePOJO>> getUserHomeByUrl(@Url String url);

        /**
         * Fixed absolute URL; the user id is appended as the id query parameter.
         */
        @GET("https://api.example/user.php?do=home")
        Observable<ApiResultEntity<MineHomePOJO>> getUserHome(@Query("id") int id);

        /**
         * The target goes in the query string and the message text in the form-encoded body.
         */
        @FormUrlEncoded
        @POST("https://api.example/user.php?do=Message.Send")
        Observable<ApiResultEntity<Boolean>> sendMessage(@Query("target") String target, @Field("message") String message);

        /**
         * The part name injects "; filename="image.jpg", so the multipart Content-Disposition
         * reads name="image"; filename="image.jpg" whatever the file is really called.
         */
        @Multipart
        @POST("https://api.example/user.php?do=Message.Send")
        Observable<ApiResultEntity<Boolean>> uploadImage(@Query("target") String target, @Part("image\"; filename=\"image.jpg") RequestBody image);

        /**
         * One endpoint serves both follow and unfollow; the action is sent as the do parameter.
         */
        @GET("https://api.example/user.php")
        Observable<ApiResultEntity<Boolean>> relation(@Query("do") String action, @Query("id") String id);
    }

    /**
     * The service is created on the first getService call, when the JVM initializes this holder
     * class, and is then reused.
     */
    private static class MineServiceHolder {
        static final MineService service = ApiClient.getInstance().create(MineService.class);
    }

    public static MineService getService() {
        return MineServiceHolder.service;
    }

    public static Observable<MineHomePOJO> getUserHomeByUrl(String url) {
        return ApiClient.applySchedulers(getService().getUserHomeByUrl(url));
    }

    public static Observable<MineHomePOJO> getUserHome(int id) {
        return ApiClient.applySchedulers(getService().getUserHome(id));
    }

    public static Observable<Boolean> sendMessage(String target, String message) {
        return ApiClient.applySchedulers(getService().sendMessage(target,message));
    }

    /**
     * Sends the file as image/jpeg unless the path ends in ".gif" or ".GIF": "a.gif" goes as
     * image/gif, but "a.Gif" still goes as image/jpeg.
     */
    public static Observable<Boolean> uploadImage(String target, String path) {
        File file = new File(path);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);

        if (path.endsWith(".gif") || path.endsWith(".GIF")) {
            fileBody = RequestBody.create(MediaType.parse("image/gif"), file);
        }
        return ApiClient.applySchedulers(getService().uploadImage(target, fileBody));
    }

    public static Observable<Boolean> follow(int uid) {
        // For uid 42 this sends do=Relation.Follow&id=42.
        return relation("Relation.Follow", Integer.toString(uid));
    }

    public static Observable<Boolean> unfollow(int uid) {
        return relation("Relation.UnFollow", Integer.toString(uid));
    }

    private static Observable<Boolean> relation(String action, String uid) {
        return ApiClient.applySchedulers(getService().relation(action, uid));
    }
}
