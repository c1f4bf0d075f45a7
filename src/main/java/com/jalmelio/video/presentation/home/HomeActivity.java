/*
 * Runs the home screen, which swaps a channel fragment and a profile fragment inside
 * R.id.home_page by hiding and showing them, with currentFragment tracking which one is visible.
 * The camera button checks login, then opens an action sheet to record, import or build a picture
 * movie. Recording needs camera and audio permissions, which EasyPermissions requests; its result
 * comes back through onPermissionsGranted and onPermissionsDenied. onNewIntent reads the
 * "start_home" extra to jump back to the first channel, and the back key needs two presses within
 * 2000 ms to finish.
 */
package com.jalmelio.video.presentation.home;

import aimoxiu.theme.zg.R;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.permission.AppSettingsDialog;
import com.duanqu.qupai.permission.EasyPermissions;
import com.duanqu.qupaicustomui.VideoMakingState;
import com.duanqu.qupaicustomui.QuPaiSdkUtils;
import com.duanqu.qupaicustomui.editor.custom.CustomEditorUtils;
import com.duanqu.qupaicustomui.photolib.VideoPhotoMergeActivity;
import com.duanqu.qupaicustomui.utils.DensityUtil;
import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.video.analytics.AnalyticsAgent;
import com.jalmelio.video.common.activity.ChannelActivity;
import com.jalmelio.video.dialog.ActionSheetDialog;
import com.jalmelio.video.log.DisplayUtils;
import com.jalmelio.video.log.PrefsUtils;
import com.jalmelio.video.misc.downapp.manager.DownAppManager;
import com.jalmelio.video.misc.prefs.PrefsManager;
import com.jalmelio.video.presentation.home.fragment.HomeChannelFragment;
import com.jalmelio.video.presentation.home.fragment.MineFragment;

import java.util.List;

public class HomeActivity extends ChannelActivity implements EasyPermissions.PermissionCallbacks{
    /**
     * The fragment now visible in home_page; switchFragment does nothing when its target is this
     * one. It is set to homeFragment on a fresh start, or to the non-hidden restored fragment.
     */
    Fragment currentFragment;
    HomeChannelFragment homeFragment;
    /**
     * Stays null until the user button is first tapped or a restored MineFragment is found.
     */
    MineFragment mineFragment;
    private ImageView homeButton, cameraButton, userButton;
    PrefsManager prefsManager;
    private Context context;
    private TextView tipsView;
    /**
     * Static, so the value outlives this activity instance within the process; starting at -1
     * makes the first press always exceed 2000 ms and show the hint.
     */
    private static long lastBackPressTime = -1;

    @Override
    public void initLayout() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the page name is already in place when the base onCreate
        // runs.
        setPageName("/home/");//Mob统计页面统计页面
        super.onCreate(savedInstanceState);
        setTranslucentStatus(false);
        setContentView(R.layout.activity_scrolling);
        prefsManager = PrefsManager.getInstance();

        // Built on every create; on restore it is replaced below when a restored
        // HomeChannelFragment is found.
        homeFragment = new HomeChannelFragment();
        context = this;
        // Only on a fresh start; after a restore the fragment manager brings back the fragments it
        // held, so adding here again would stack a second copy: those are taken back instead.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.home_page, homeFragment).commit();
            currentFragment = homeFragment;
        } else {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                // Fragments in other containers are skipped so they cannot become home, mine or
                // current.
                if (f.getId() != R.id.home_page) continue;
                if (f instanceof HomeChannelFragment) homeFragment = (HomeChannelFragment) f;
                if (f instanceof MineFragment) mineFragment = (MineFragment) f;
                if (!f.isHidden()) currentFragment = f;
            }
        }

        initViews();
        bindClickListeners();
        //趣拍SDK 权限获取
        QuPaiSdkUtils.auth();
        DownAppManager.isUpdateInProgress(this);
        DownAppManager.hasPendingUpdate(this);
        //趣拍
        CustomEditorUtils.doCopy();
        QuPaiSdkUtils.cleanProjectFiles();

        /**
         * 通过消息进来调用相机拍摄
         */
        if(openType!=null && openType.equals("OpenMenu")){
            // performClick runs the camera listener, so the login check and action sheet happen as
            // if the user tapped it.
            cameraButton.performClick();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        /**
         * 通过消息进来调用相机拍摄
         */
        if(openType!=null && openType.equals("OpenMenu")){
            // Same path as in onCreate; it runs before the null checks below, so it fires even for
            // a null intent.
            cameraButton.performClick();
        }

        /**
         * 根据Intent的内容，切换Fragment
         */
        if(homeFragment==null || intent==null){
            return ;
        }

        // The default 10000 matches neither branch, so an intent without this extra changes
        // nothing.
        int startHome =  intent.getIntExtra("start_home",10000);

        if(startHome==10001){
            /**
             * 切换到首页
             */
            homeButton.performClick();
            // The home button click switches back to homeFragment first, then the first channel is
            // selected.
            homeFragment.selectChannel(0);

            // Shown unless "hasLocation" has been stored as false; on a 1920 px tall screen the
            // toast sits 480 px below the top.
            if(prefsManager.getBoolean("hasLocation",true)){
                int height = DisplayUtils.getScreenHeight();
                Toast toast = Toast.makeText(this, "刷新查看我的视频(/ω＼)", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, height/4);
                toast.show();
            }
        }else  if(startHome==10002){
            /**
             * 跳转 home 不自动刷新
             */
            homeButton.performClick();
            homeFragment.selectChannel(0);
        }
    }

    private void initViews() {
        homeButton = (ImageView) findViewById(R.id.home_home);
        cameraButton = (ImageView) findViewById(R.id.home_camera);
        userButton = (ImageView) findViewById(R.id.home_user);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        // Defaults to true, so the tip shows until the first logged-in tap on the camera button
        // stores false; INVISIBLE keeps its layout space.
        if (((Boolean) PrefsUtils.get(context, "px_video_record_tips", true)).booleanValue()) {
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.INVISIBLE);
        }

    }

    private void showCreateDialog() {
        // Flags the import item until that item is chosen once, which stores false.
        boolean labelVisible = ((Boolean) PrefsUtils.get(context, "px_video_import_tips", true)).booleanValue();
        // Items are indexed 0 to 3, and the switch below matches on those indices; index 3 falls
        // to the default case.
        ActionSheetDialog dialog = new ActionSheetDialog(this, R.style.TMShowDialog_Animation)
                .setBackgroundColorRes(R.color.tm_background)
                .addItem(0, "拍摄视频", false)
                .addDivider(1, Color.parseColor("#dedede"))
                .addItem(1, "导入视频", labelVisible)
                .addDivider(2, Color.parseColor("#dedede"))
                .addItem(2, "制作图片电影", false)
                .addDivider(DensityUtil.dip2px(6), Color.parseColor("#dedede"))
                .addItem(3, "取消", false)
                .setOnActionListener(new ActionSheetDialog.ActionListener() {
                    @Override
                    public boolean onAction(ActionSheetDialog.ActionItem actionItem) {

                        switch (actionItem.getIndex()) {
                            case 2:
                                // Records the chosen mode as "Picture", "Record" or "Import"
                                // before the next screen starts.
                                VideoMakingState.operationVideo = "Picture";
                                Intent intent = new Intent(HomeActivity.this, VideoPhotoMergeActivity.class);
                                // The same activity serves both flows: type 0 here for the picture
                                // movie, type 1 for import.
                                intent.putExtra("type", 0);
                                HomeActivity.this.startActivity(intent);
                                return true;
                            case 0:
                                String[] cameraAudioPerms = {Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO};
                                if (!EasyPermissions.hasPermissions(HomeActivity.this, cameraAudioPerms)) {
                                    // When the permission is missing, recording continues in
                                    // onPermissionsGranted, matched by cameraRequestCode.
                                    EasyPermissions.requestPermissions(  HomeActivity.this, "rationale_camera_Audio", cameraRequestCode, cameraAudioPerms);
                                } else {
                                    // Have permission, do the thing!
                                    VideoMakingState.operationVideo = "Record";
                                    QuPaiSdkUtils.Home2MediaRecorder(HomeActivity.this);
                                    // The event is sent only when permission was already held; the
                                    // grant path in onPermissionsGranted sends none.
                                    AnalyticsAgent.onEvent(HomeActivity.this , "px_camera");
                                }

                                return true;
                            case 1:
                                PrefsUtils.put(context, "px_video_import_tips", false);
                                VideoMakingState.operationVideo = "Import";
                                intent = new Intent(HomeActivity.this, VideoPhotoMergeActivity.class);
                                intent.putExtra("type", 1);
                                HomeActivity.this.startActivity(intent);
                                return true;
                            default:
                                return true;
                        }

                    }
                });
        dialog.showSheet();
    }

    private void bindClickListeners() {
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AuthHelper.isLogin(HomeActivity.this)) {
                    // Without a login, no sheet is shown and the tip stays as it is.
                    AuthHelper.startLogin(HomeActivity.this);
                    return;
                } else {
                    showCreateDialog();
                    // Cleared for good after the first logged-in tap, matching the check in
                    // initViews.
                    PrefsUtils.put(context, "px_video_record_tips", false);
                    tipsView.setVisibility(View.INVISIBLE);
                }
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeFragment == null) {
                    homeFragment = new HomeChannelFragment();
                }

                // When home is already current, switchFragment does nothing and only the icons are
                // reset.
                switchFragment(mineFragment, homeFragment);
                homeFragment.onChannelSelected();
                homeButton.setImageResource(R.drawable.v_home_homepage_pressed);
                userButton.setImageResource(R.drawable.v_home_user_normal);
            }
        });

        userButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                }
                // Logged on every tap, even when the profile is already showing.
                AnalyticsAgent.onEvent(HomeActivity.this,"px_user");
                switchFragment(homeFragment, mineFragment);
                homeButton.setImageResource(R.drawable.v_home_homepage_normal);
                userButton.setImageResource(R.drawable.v_home_user_pressed);
            }
        });

    }

    /**
     * 切换到指定的Fragment
     *
     * @param from   当前的Fragment
     * @param target 目标Fragment
     */
    public void switchFragment(Fragment from, Fragment target) {
        // from must be the fragment now shown. It is hidden rather than removed, so its view and
        // state stay; target is added on first use and only shown later.
        if (target != currentFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!target.isAdded()) {
                transaction.hide(from).add(R.id.home_page, target).commit();
            } else {
                transaction.hide(from).show(target).commit();
            }

            // Tracking updates at once even though commit runs the transaction later.
            currentFragment = target;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the back key is handled here; other keys pass through with the same return
            // value.
            handleBackPress();
        }
        return false;
    }

    private void handleBackPress() {
        // Two presses within 2000 ms exit: presses at 0 and 1500 ms finish the activity, while
        // presses at 0 and 2500 ms only pass the hint to showMessage again.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            showMessage("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }


    /**
     * Android6.0 权限获取
     */
    /*权限请求码*/
    private final int cameraRequestCode = 123;
    /**
     * Passed to the settings dialog opened in onPermissionsDenied.
     */
    private final int settingsRequestCode = 1002;
    private final int mediaRequestCode = 1001;
    private final int settingsRequestCodeAlt = 1002;

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // Only the camera request acts; it starts the recorder the same way as the already-granted
        // path in the sheet.
        if(requestCode==cameraRequestCode) {
            //成功获取权限，调用拍摄
            VideoMakingState.operationVideo = "Record";
            QuPaiSdkUtils.Home2MediaRecorder(this);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the settings dialog; otherwise nothing happens and the
        // user can tap record again.
        if(EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
                new AppSettingsDialog.Builder(this, getString(R.string.qupai_message_camera_acquisition_failure)).setTitle(null).setPositiveButton(getString(R.string.qupai_camera_permission)).setNegativeButton(getString(R.string.qupai_cancel), null).setRequestCode(settingsRequestCode).build().show();
        }
    }
}
