package com.jalmelio.video.presentation.play.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.video.DemoApplication;
import com.jalmelio.video.analytics.AnalyticsAgent;
import com.jalmelio.video.presentation.play.pojo.MenuItemPOJO;
import com.jalmelio.video.presentation.play.pojo.PlayMenuItemPOJO;
import com.jalmelio.video.presentation.publish.activities.ContributeActivity;

import java.util.ArrayList;

import rx.Subscriber;

public class MenuActions {

    /**
     * 生成menu item选择条目
     */
    public ArrayList<MenuItemPOJO> buildMenuItems(PlayMenuItemPOJO playMenuItemPOJO) {
        // Items come out in a fixed order: follow, accuse, publicly, del, join. Null entries are
        // skipped, so if all five are null the list is empty. The list holds the POJO's own
        // objects, which are edited in place.
        ArrayList<MenuItemPOJO> menuItemPOJOs = new ArrayList<MenuItemPOJO>();
        // 关注
        if (playMenuItemPOJO.follow != null) {
            playMenuItemPOJO.follow.task = "follow";
            // Status 0 gets the do-label and any other value the undo-label; follow status 1, for
            // example, shows 取消关注.
            if (playMenuItemPOJO.follow.status == 0) {
                playMenuItemPOJO.follow.title = "关注";
            } else {
                playMenuItemPOJO.follow.title = "取消关注";
            }
            menuItemPOJOs.add(playMenuItemPOJO.follow);
        }

        // 举报
        if (playMenuItemPOJO.accuse != null) {
            // The accuse title is fixed and does not depend on status.
            playMenuItemPOJO.accuse.task = "accuse";
            playMenuItemPOJO.accuse.title = "举报";
            menuItemPOJOs.add(playMenuItemPOJO.accuse);
        }


        // 公开
        if (playMenuItemPOJO.publicly != null) {
            playMenuItemPOJO.publicly.task = "publicly";
            if (playMenuItemPOJO.publicly.status == 0) {
                playMenuItemPOJO.publicly.title = "公开";
            } else {
                playMenuItemPOJO.publicly.title = "取消公开";
            }
            menuItemPOJOs.add(playMenuItemPOJO.publicly);
        }

        // 删除
        if (playMenuItemPOJO.del != null) {
            // The del title is likewise fixed.
            playMenuItemPOJO.del.task = "del";
            playMenuItemPOJO.del.title = "删除";
            menuItemPOJOs.add(playMenuItemPOJO.del);
        }

        // 投稿
        if (playMenuItemPOJO.join != null) {
            playMenuItemPOJO.join.task = "join";
            if (playMenuItemPOJO.join.status == 0) {
                playMenuItemPOJO.join.title = "投稿";
            } else {
                playMenuItemPOJO.join.title = "取消投稿";
            }
            menuItemPOJOs.add(playMenuItemPOJO.join);
        }
        return menuItemPOJOs;
    }


    /**
     * 关注、取消关注
     */
    public void toggleFollow(PlayMenuItemPOJO playMenuItemPOJO) {
        if (playMenuItemPOJO.follow.status == 1) {
            playMenuItemPOJO.follow.status = 0;
            sendTaskRequest(playMenuItemPOJO.follow.cancel);

            AnalyticsAgent.onEventWithParams(
                    DemoApplication.getContext(),
                    "px_play_follow",
                    "status",
                    "cancel");
            Toast.makeText(DemoApplication.instance.getApplicationContext(),"取消关注",Toast.LENGTH_SHORT).show();
        } else {
            playMenuItemPOJO.follow.status = 1;
            sendTaskRequest(playMenuItemPOJO.follow.todo);

            AnalyticsAgent.onEventWithParams(
                    DemoApplication.getContext(),
                    "px_play_follow",
                    "status",
                    "todo");
            Toast.makeText(DemoApplication.instance.getApplicationContext(),"关注成功",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *公开与取消公开
     */
    public void togglePublicly(PlayMenuItemPOJO playMenuItemPOJO) {
        // The same flip as toggleFollow, with no toast.
        if (playMenuItemPOJO.publicly.status == 1) {
            playMenuItemPOJO.publicly.status = 0;
            sendTaskRequest(playMenuItemPOJO.publicly.cancel);

            AnalyticsAgent.onEventWithParams(
                    DemoApplication.getContext(),
                    "px_play_publicly",
                    "status",
                    "cancel");
        } else {
            playMenuItemPOJO.publicly.status = 1;
            sendTaskRequest(playMenuItemPOJO.publicly.todo);

            AnalyticsAgent.onEventWithParams(
                    DemoApplication.getContext(),
                    "px_play_publicly",
                    "status",
                    "todo");
        }
    }

    /**
     * 删除视频
     */
    public void deleteVideo(final Context context, PlayMenuItemPOJO playMenuItemPOJO){
        AnalyticsAgent.onEvent(DemoApplication.getContext(), "px_play_del");
        // context must be an Activity: a true reply sets result 30002 and finishes it. A false
        // reply and an error both show the same retry toast.
        RequestHelper.request(playMenuItemPOJO.del.todo, Boolean.class).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(DemoApplication.instance.getApplicationContext(),"删除失败！请稍后重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Boolean aBoolean) {
                handleDeleteResult(aBoolean);
            }

            private void handleDeleteResult(Boolean result) {
                if(result){
                    Toast.makeText(DemoApplication.instance.getApplicationContext(),"删除成功", Toast.LENGTH_SHORT).show();
                    ((Activity)context).setResult(30002);
                    ((Activity)context).finish();
                }else{
                Toast.makeText(DemoApplication.instance.getApplicationContext(),"删除失败！请稍后重试",Toast.LENGTH_SHORT).show();
            }

            }
        });

    }

    /**
     *举报视频
     */
    public void accuseVideo(final Context context, PlayMenuItemPOJO playMenuItemPOJO){
        AnalyticsAgent.onEvent(DemoApplication.getContext(), "px_play_accuse");
        // Success finishes the activity without setting a result code, unlike deleteVideo.
        RequestHelper.request(playMenuItemPOJO.accuse.todo, Boolean.class).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(DemoApplication.instance.getApplicationContext(),"举报失败！请稍后重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Boolean aBoolean) {
                handleAccuseResult(aBoolean);
            }

            private void handleAccuseResult(Boolean result) {
                if(result){
                    Toast.makeText(DemoApplication.instance.getApplicationContext(),"举报成功",Toast.LENGTH_SHORT).show();
                    ((Activity)context).finish();
                }else{
                    Toast.makeText(DemoApplication.instance.getApplicationContext(),"举报失败！请稍后重试",Toast.LENGTH_SHORT).show();
                }

            }
        });

    }



    /**
     * 投稿，取消投稿
     */
    public void toggleJoin(final Context context, PlayMenuItemPOJO playMenuItemPOJO) {
        if (playMenuItemPOJO.join.status == 0) {
            playMenuItemPOJO.join.status = 1;
            Intent intent = new Intent(context, ContributeActivity.class);
            intent.putExtra("url",playMenuItemPOJO.join.todo);
            AnalyticsAgent.onEventWithParams(
                    DemoApplication.getContext(),
                    "px_play_join",
                    "status",
                    "cancle");
            context.startActivity(intent);
        }else{
            AnalyticsAgent.onEventWithParams(
                    DemoApplication.getContext(),
                    "px_play_join",
                    "status",
                    "todo");
            // Any nonzero status is reset to 0 before the cancel request is sent, and it stays 0
            // if the request fails.
            playMenuItemPOJO.join.status=0;

            RequestHelper.request(playMenuItemPOJO.join.cancel,Boolean.class).subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(DemoApplication.instance.getApplicationContext(), "取消投稿失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(Boolean aBoolean) {
                    handleCancelJoinResult(aBoolean);
                }


                private void handleCancelJoinResult(Boolean result) {
                    if(result){
                        Toast.makeText(DemoApplication.instance.getApplicationContext(), "取消投稿成功", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(DemoApplication.instance.getApplicationContext(), "取消投稿失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    /**
     * Shared by toggleFollow and togglePublicly. Both the reply and any error are dropped, so
     * neither the local status nor the toasts depend on the server.
     */
    private void sendTaskRequest(String url) {
        RequestHelper.request(url,Boolean.class).subscribe(new Subscriber<Boolean>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                handleResult(aBoolean);
            }

            private void handleResult(Boolean result) {
            }
        });
    }
}
