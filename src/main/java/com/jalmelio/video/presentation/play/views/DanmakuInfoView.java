/*
 * Info bar for a playing video that shows the author avatar, view and like counts, relative time
 * and description, and holds the like, more-menu and danmaku buttons. onFinishInflate looks up and
 * wires the child views, so setVideoData and the click handlers work only after inflation. The
 * host then calls setVideoData and setDanmakuInfoListener, and the latter applies the stored
 * danmaku preference. Clicks meet in onClick, and liking and danmaku sending require a login
 * first. Like state and counts change locally at once while the server request goes out.
 */
package com.jalmelio.video.presentation.play.views;

import aimoxiu.theme.zg.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupaicustomui.editor.custom.blur.UniversalImageView;
import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.share.pojo.SharePOJO;
import com.jalmelio.video.analytics.AnalyticsAgent;
import com.jalmelio.video.common.contract.TargetNavigator;
import com.jalmelio.video.common.pojo.UserPOJO;
import com.jalmelio.video.log.DisplayUtils;
import com.jalmelio.video.misc.prefs.PrefsManager;
import com.jalmelio.video.presentation.home.format.FormatUtils;
import com.jalmelio.video.presentation.mine.activities.MineFansActivity;
import com.jalmelio.video.presentation.play.like.LikeApi;
import com.jalmelio.video.presentation.play.pojo.PlayInfoPOJO;
import com.jalmelio.video.presentation.play.pojo.PlayMenuItemPOJO;
import com.jalmelio.video.presentation.play.pojo.VideoPOJO;

public class DanmakuInfoView extends RelativeLayout implements View.OnClickListener {

	protected Context context;

	/**
	 * Stays null unless the context implements TargetNavigator, and onClick uses it for avatar
	 * taps.
	 */
	protected TargetNavigator contractHandler;

	private UserPOJO author;
	private VideoPOJO video;

	private UniversalImageView authorImage;
	private TextView scanNumView, likeNumView, timeView , descView;
	private ImageView likeButton, moreButton; // 点赞按钮, 更多按钮
	private RelativeLayout scanDescLayout ; // 观看跟点赞区域
	// 弹幕发送文本视图
	private TextView danmakuSendText;

	/**
	 * Mirrors the like state shown by likeButton; it is seeded from video.isLike and flipped by
	 * setLiked.
	 */
	private boolean liked = false;

	private PlayMenuItemPOJO menu;

	/**
	 * 弹幕相关
	 */
	private LinearLayout danmakuButton; // 弹幕按钮
	private ImageView danmakuSwitch; // 弹幕开关按钮

	/**
	 * Starts true in the constructor, so setDanmakuShow acts on the stored preference only when
	 * that preference is false.
	 */
	private boolean danmakuShown; // 是否显示弹幕
	private PrefsManager settings;

	public DanmakuInfoView(Context context) {
		this(context, null);
	}

	public DanmakuInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (context instanceof TargetNavigator) {
			contractHandler = (TargetNavigator) context;
		}

		settings = PrefsManager.getInstance();
		// 默认显示弹幕
		danmakuShown = true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// 头像, 浏览数，点赞数，时间，视频描述，更多按钮，点赞按钮, 弹幕按钮，弹幕开关
		authorImage = (UniversalImageView) findViewById(R.id.play_author_img);
		scanNumView = (TextView) findViewById(R.id.play_scan_num);
		likeNumView = (TextView) findViewById(R.id.play_like_num);
		timeView = (TextView) findViewById(R.id.play_time);
		descView = (TextView) findViewById(R.id.play_desc);
		moreButton = (ImageView) findViewById(R.id.play_more);
		likeButton = (ImageView) findViewById(R.id.play_like);

		// 弹幕发送按钮，视图，开关
		danmakuSendText = (TextView) findViewById(R.id.danmaku_send_text);
		danmakuSwitch = (ImageView) findViewById(R.id.play_danmaku_switch);
		danmakuButton = (LinearLayout) findViewById(R.id.danmaku_bt);
		scanDescLayout = (RelativeLayout) findViewById(R.id.play_scan_desc);

		authorImage.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		likeButton.setOnClickListener(this);
		danmakuButton.setOnClickListener(this);
		danmakuSwitch.setOnClickListener(this);

		// When DisplayUtils.getScreenWidth reports 480 or less, the send text shrinks to 14sp.
		if (DisplayUtils.getScreenWidth(context) <= 480) {
			danmakuSendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}

	}

	public void setUserData(UserPOJO data) {
		// Data without an avatar or targetUri is ignored, and the previous author and image stay
		// in place.
		if (null != data && null != data.avatar && null != data.targetUri) {
			author = data;
			// 设置作者头像
			authorImage.setAsCircle(true);
			authorImage.setImageUrl(data.avatar);
		}
	}

	public void setVideoData(PlayInfoPOJO data) {

		// 浏览数，点赞数，时间，视频描述
		video = data.video;
		menu = data.menu;
        setUserData(video.author);

		// 浏览数
		if (video.pageview == 0) {
			scanNumView.setVisibility(GONE);
		}else {
			scanNumView.setVisibility(VISIBLE);
			scanNumView.setText(Html.fromHtml("<font color='#9cb0c0'>" + video.pageview + "</font> 观看"));
			// The viewer list opens only when the video supplies an endpoint, which is passed as
			// "url" along with the author's nickname as "name".
			if (!TextUtils.isEmpty(video.viewUserApi)) {
				scanNumView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, MineFansActivity.class);
						intent.putExtra("name", video.author.nickname);
						intent.putExtra("url", video.viewUserApi);
						context.startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.self_in_left, 0);
					}
				});
			}
		}
		if (video.likeNum == 0){
			likeNumView.setVisibility(GONE);
		}else {
			likeNumView.setVisibility(VISIBLE);
			likeNumView.setText(Html.fromHtml("<font color='#9cb0c0'>" + video.likeNum + "</font> 点赞"));
			if (!TextUtils.isEmpty(video.likeUserApi)) {
				likeNumView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, MineFansActivity.class);
						intent.putExtra("name", video.author.nickname);
						intent.putExtra("url", video.likeUserApi);
						context.startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.self_in_left, 0);
					}
				});
			}
		}

        timeView.setText(FormatUtils.formatRelativeTime(video.ctime));
        descView.setText(video.desc);

		// Reseeds the local like state from the server value, so the next tap toggles from it.
		liked = video.isLike;
        if (liked) {
            likeButton.setImageResource(R.mipmap.px_play_like);
        }else {
            likeButton.setImageResource(R.mipmap.px_play_nolike);
        }
    }

    public DanmakuInfoListener listener;
	/**
	 * Applying the stored ShowDanmaku preference (default true) needs the listener set first,
	 * because setDanmakuShow returns early while the listener is null.
	 */
	public void setDanmakuInfoListener(DanmakuInfoListener listener) {
		this.listener = listener;

		// 显示或隐藏弹幕
		setDanmakuShow(settings.getBoolean("ShowDanmaku", Boolean.TRUE));
	}

	public void setLiked(boolean like) {

		// 判断是否登录
		if (!AuthHelper.isLogin(context)) {
			// When the user is not logged in, this starts the login and leaves the like state
			// untouched; the context must be an Activity.
			AuthHelper.startLogin((Activity) context);
			return;
		}

		// Calls before setVideoData and repeats of the current state are ignored, so the count
		// moves only once per real change.
		if (null == video || liked == like) {
			return;
		}

        liked = like;

		// 同步给服务器,是否点赞
		LikeApi.sendLikeRequest(video.id, like);

		if (like) {
			// 改变UI
			listener.onLiked();
			// For example, likeNum 4 becomes 5, and the count is shown even if it was hidden at
			// zero.
			video.likeNum ++;
			likeButton.setImageResource(R.mipmap.px_play_like);
			likeNumView.setVisibility(VISIBLE);
			likeNumView.setText(Html.fromHtml("<font color='#9cb0c0'>" + video.likeNum + "</font> 点赞"));
		}else {
			video.likeNum --;
			// For example, likeNum 1 becomes 0, which hides the count just as setVideoData does.
			if (video.likeNum == 0) {
				likeNumView.setVisibility(GONE);
			}else {
				likeNumView.setVisibility(VISIBLE);
				likeNumView.setText(Html.fromHtml("<font color='#9cb0c0'>" + video.likeNum + "</font> 点赞"));
			}
			likeButton.setImageResource(R.mipmap.px_play_nolike);
		}
	}

	/**
	 * 设置观看/点赞数目区域
	 * @param isVisible
     */
	public void setScanDescVisible(boolean isVisible) {
		if (scanDescLayout != null) {
			scanDescLayout.setVisibility(isVisible ? VISIBLE : GONE);
		}
	}

	private void setDanmakuShow(boolean isShow) {
		// Does nothing until a listener is set, or when the state is unchanged; otherwise it logs
		// the event, saves ShowDanmaku, swaps the icon and then notifies the listener.
		if (listener == null || danmakuShown == isShow) {
			return;
		}

		danmakuShown = isShow;
		AnalyticsAgent.onEventWithParams(context, "px_play_danmaku_switch", "status", "" + isShow);
		settings.putBoolean("ShowDanmaku", isShow);
		if (isShow) {
			danmakuSwitch.setImageResource(R.mipmap.px_play_danmaku_on);
		} else {
			danmakuSwitch.setImageResource(R.mipmap.px_play_danmaku_off);
		}
		listener.onDanmakuVisibilityChanged(isShow);
	}

	/**
	 * Needs setVideoData first, because it reads the video's author, share and cover.
	 */
	private SharePOJO getSharePOJO() {
		SharePOJO pojo = new SharePOJO();
		pojo.setShareTitle(video.author.nickname);
		pojo.setShareCateid(video.id);
		pojo.setShareDes(video.desc);
		pojo.setShareUrl(video.share.url);
		pojo.setSharePre(video.cover.url);
		pojo.setCollect("false");

        return pojo;
	}

	private void showMenu() {
		// The listener hears the open request even while the menu is still loading.
		listener.onMenuOpen();
		if (menu != null) {
			moreButton.setImageResource(R.mipmap.px_play_more_close);
			MoreMenuPopup moreMenu = new MoreMenuPopup(context, menu, getSharePOJO());
			moreMenu.show(moreButton);
		} else {
			Toast.makeText(getContext(), "菜单加载中，请稍后！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.play_author_img) {
			if (null != author) {
				contractHandler.navigateToTarget(author);
			}
		} else if (id == R.id.play_more) {
			showMenu();
		} else if (id == R.id.play_like) {
			// setLiked handles the login check and the count updates.
			setLiked(!liked);
		} else if (id == R.id.play_danmaku_switch) {
			setDanmakuShow(!danmakuShown);
		} else if (id == R.id.danmaku_bt) {
			if (AuthHelper.isLogin(context)) {
				// Sending danmaku needs a logged-in user; otherwise the login starts instead.
				listener.onDanmakuClick();
			} else {
				AuthHelper.startLogin((Activity) context);
			}
		}
	}

	/**
	 * These are callbacks the host implements. The more, like and danmaku-send paths call them
	 * directly, so the host sets the listener before the view is used.
	 */
	public interface DanmakuInfoListener {
		void onMenuOpen();

		void onLiked();
		void onDanmakuClick();
		void onDanmakuVisibilityChanged(boolean isShown);
	}

}
