/*
 * Holds one recorded video and its publishing details, and drives its upload. Upload publishes the
 * video through PublishUseCase, or skips straight to the topic step when join is already set.
 * joinVideo then attaches a topic. While this runs, a JSON copy of the object is kept in the
 * "upload" SharedPreferences under the video path. That record is rewritten at each step and
 * deleted, which also starts UploadCheckService, once the work is done or can't be done. The
 * Parcelable members let the object travel between Android components.
 */
package com.duanqu.qupaicustomui.dao.bean;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.duanqu.qupaicustomui.VideoMakingState;
import com.duanqu.qupaicustomui.domain.PublishUseCase;
import com.google.gson.Gson;

import java.io.File;

import rx.Subscriber;

public class MxVideoPOJO implements Parcelable {
    /**
     * Path of the recorded video, and also the key of this video's record in the "upload"
     * preferences.
     */
    public String mOutputVideoPath = "";
    public String mOutputThumbPath = "";

    public String desc = "";
    public String location = "";
    public String share = "";
    public String topic;
    public String join;
    public String operation = VideoMakingState.operationVideo;

    public String[] mOutputVideoThumbPaths;
    /**
     * Position in mOutputVideoThumbPaths that getThumbPath reads.
     */
    public int index;

    public MxVideoPOJO() {
    }


    public String getThumbPath() {
        // With three paths and index 3 the bounds check fails, so an empty string is returned
        // instead of an exception.
        if (mOutputVideoThumbPaths != null && index < mOutputVideoThumbPaths.length) {
            return mOutputVideoThumbPaths[index];
        }
        return "";
    }

    public String VideoPOJOToString() {
        // Gson serializes the public fields; this JSON is the form stored in preferences and read
        // back by JSONToVideoPOJO.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static MxVideoPOJO JSONToVideoPOJO(String info) {
        Gson gson = new Gson();
        return gson.fromJson(info, MxVideoPOJO.class);
    }

    public void Upload(final Context context) {
        Upload(context, false);
    }

    public void Upload(final Context context, final boolean isService) {

        // A non-null join means the upload already finished, so only the topic step remains; with
        // no topic, the stored record is dropped.
        if (join != null) {
            if (!TextUtils.isEmpty(topic)) {
                joinVideo(context, topic);
            } else {
                removeSharedPreference(context, mOutputVideoPath);
            }
        } else {
            // Without the video file or its cover image there is nothing to publish, so the record
            // is removed instead.
            File videoFile = new File(mOutputVideoPath);
            if (!videoFile.exists()) {
                removeSharedPreference(context, mOutputVideoPath);
            } else {
                File thumbFile = new File(mOutputThumbPath);

                if (!thumbFile.exists()) {
                    removeSharedPreference(context, mOutputVideoPath);
                } else {
                    // Saving before publishing keeps a record of the pending upload even if the
                    // request never answers.
                    setSharedPreference(context, mOutputVideoPath, VideoPOJOToString());
                    PublishUseCase.publishVideo("https://upload.example/user.php?do=Works.Upload", this)
                            .subscribe(new Subscriber<MxVideoPOJO>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    // On failure the record is written again, so the pending
                                    // upload stays stored.
                                    setSharedPreference(context, mOutputVideoPath, VideoPOJOToString());
                                }

                                @Override
                                public void onNext(MxVideoPOJO result) {
                                    // The server's join value marks the upload as done and is
                                    // saved with the record below.
                                    join = result.join;
                                    // A topic chosen while the upload ran is in the stored record.
                                    MxVideoPOJO stored = getSharePreference(context, mOutputVideoPath);
                                    if (TextUtils.isEmpty(topic) && stored != null) {
                                        topic = stored.topic;
                                    }
                                    setSharedPreference(context, mOutputVideoPath, VideoPOJOToString());
                                    // The toast appears only for uploads started with isService
                                    // true.
                                    if (isService && result != null && result.join != null) {
                                        Toast.makeText(context, "视频已经在wifi下自动上传成功！", Toast.LENGTH_SHORT).show();
                                    }

                                    // A topic known at this point, from this object or from the
                                    // stored record, is applied at once through joinVideo.
                                    if (join != null && !TextUtils.isEmpty(topic)) {
                                        joinVideo(context, topic);
                                    }
                                }
                            });

                }


            }
        }
    }

    /**
     * Works from the stored record: if none exists under mOutputVideoPath, nothing happens. The
     * topic is saved first and sent only when the stored record has a non-empty join; success
     * deletes the record.
     */
    public void joinVideo(final Context context, String topic) {
        final MxVideoPOJO videoPOJO = getSharePreference(context, mOutputVideoPath);
        if (videoPOJO != null) {
            videoPOJO.topic = topic;
            this.topic = topic;
            // This object's JSON, now carrying the topic, is stored under the stored record's
            // video path.
            setSharedPreference(context, videoPOJO.mOutputVideoPath, VideoPOJOToString());
            if (!TextUtils.isEmpty(videoPOJO.join)) {
                PublishUseCase.joinVideo(videoPOJO.join, topic).subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        removeSharedPreference(context, videoPOJO.mOutputVideoPath);
                    }
                });
            }
        }
    }

    public void setSharedPreference(Context context, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a following getSharePreference call sees the new value.
        editor.commit();
    }

    public void removeSharedPreference(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(key);
        editor.commit();
        // After each removal, the UploadCheckService action is started inside this app's own
        // package.
        Intent intent = new Intent() ;
        intent.setAction("com.jalmelio.video.presentation.play.services.UploadCheckService");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    public MxVideoPOJO getSharePreference(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
        // A missing key yields an empty string, which Gson turns into null; callers check for
        // that.
        return MxVideoPOJO.JSONToVideoPOJO(sharedPref.getString(key, ""));
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mOutputVideoPath);
        dest.writeString(this.mOutputThumbPath);
        // writeStringArray and createStringArray pair up, and a null array comes back as null.
        dest.writeStringArray(this.mOutputVideoThumbPaths);
        dest.writeInt(this.index);
        dest.writeString(this.desc);
        dest.writeString(this.location);
        dest.writeString(this.share);
        dest.writeString(this.topic);
        dest.writeString(this.join);
        dest.writeString(this.operation);
    }

    protected MxVideoPOJO(Parcel in) {
        this.mOutputVideoPath = in.readString();
        this.mOutputThumbPath = in.readString();
        this.mOutputVideoThumbPaths = in.createStringArray();
        this.index = in.readInt();
        this.desc = in.readString();
        this.location = in.readString();
        this.share = in.readString();
        this.topic = in.readString();
        this.join = in.readString();
        this.operation = in.readString();
    }

    public static final Creator<MxVideoPOJO> CREATOR = new Creator<MxVideoPOJO>() {
        @Override
        public MxVideoPOJO createFromParcel(Parcel source) {
            return new MxVideoPOJO(source);
        }

        @Override
        public MxVideoPOJO[] newArray(int size) {
            return new MxVideoPOJO[size];
        }
    };
}
