/*
 * Shows a sheet of six share targets and sends the SharePOJO from the launching intent to the one
 * tapped. onCreate reads that object, builds the grid and the close controls, then sets up the
 * WeChat API, the tencent objects and a Handler. Grid taps go through ShareItemClickListener to
 * one method per target: QQ and Qzone build a Bundle and call tencent on the UI thread, WeChat
 * fetches a preview image on a worker thread before sending, and copy and system share work
 * locally. uiListener, handed to the tencent calls and to c.a, turns each of its three callbacks
 * into a Handler message that shows a toast and closes the activity.
 */
package com.jalmelio.share.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.share.R;
import com.jalmelio.share.clipboard.ClipboardUtils;
import com.jalmelio.share.pojo.SharePOJO;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.b;
import com.tencent.tauth.c;
import com.tencent.tauth.d;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class BaseShareActivity extends Activity {

	private Context context;
	private SharePOJO sharePojo;
	private IWXAPI wxApi;
	
	private com.tencent.connect.c.a_2 qqShare;
	private com.tencent.connect.c.b qzoneShare;
	/**
	 * Created in initShare on the main thread. uiListener posts to it, so it must exist before any
	 * share call can report back.
	 */
	private Handler handler;
	private c tencent;
	private GridView gridView;
	private com.sina.weibo.sdk.a.a.a_2 weiboShare;

	/**
	 * Each callback only posts its own code (1, 2 or 3), so the toast and finish run in
	 * handleMessage on the main thread, whatever thread the callback came from.
	 */
	b uiListener = new b() {
		@Override
		public void a() {
			handler.sendEmptyMessage(1);
		}
		@Override
		public void a(d e) {
			handler.sendEmptyMessage(2);
		}
		@Override
		public void a(Object response)
		{
			handler.sendEmptyMessage(3);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		context = this;
		
		// Read before initViews, which hands it to the grid adapter. The share methods later read
		// it without a null check.
		sharePojo = getIntent().getParcelableExtra("SHAREPOJO");

		initViews();
		initShare();
	}
	
	private void initShare(){
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		
		if (tencent == null) {
			tencent = c.a("YOUR_QQ_APP_ID", this);
		}
		// Both share objects are built from tencent.c(), so tencent must be assigned first.
		qqShare = new com.tencent.connect.c.a_2(this, tencent.c());
		qzoneShare = new com.tencent.connect.c.b(this, tencent.c());
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes match uiListener's three callbacks. Each handled code shows its own string
				// resource and closes the sheet; any other code is ignored.
				switch (msg.what) {
				case 1:
					Toast.makeText(BaseShareActivity.this, getResources().getString(R.string.share_cancle_send),Toast.LENGTH_SHORT).show();
					BaseShareActivity.this.finish();
					break;

				case 2:
					Toast.makeText(BaseShareActivity.this, getResources().getString(R.string.share_no_app),Toast.LENGTH_SHORT).show();
					BaseShareActivity.this.finish();
					break;
					
				case 3:
					Toast.makeText(BaseShareActivity.this, getResources().getString(R.string.share_success),Toast.LENGTH_SHORT).show();
					BaseShareActivity.this.finish();
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void initViews(){
		gridView = (GridView) findViewById(R.id.t_sharegridview);
		
		RelativeLayout shareTop = (RelativeLayout) findViewById(R.id.sharetop);
		LinearLayout shareBottom = (LinearLayout) findViewById(R.id.sharebottom);
			
		// Weight 13 against 0.5 gives the top area 26 times the bottom's share of the spare
		// height, so most of the screen is the tap-to-dismiss region.
		shareTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,13));
		shareBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,0.5f));

		shareTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseShareActivity.this.finish();
			}
		});

		// The listener switches on position alone, so the adapter's item order must match the
		// cases in ShareItemClickListener.
		gridView.setAdapter(new ShareGridAdapter(this, sharePojo));
		gridView.setOnItemClickListener(new ShareItemClickListener());

		TextView cancelButton = (TextView) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseShareActivity.this.finish();
			}
		});
	}
	
	private void copyShareUrl(){
		ClipboardUtils.copyText(sharePojo.getShareUrl(), this);
		Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
	}
	
	private void systemShare(){
		// Shares only fixed string resources through the system chooser, not the SharePOJO fields,
		// then closes the sheet.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_jalmelio_manager_app_name));
		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_online_themedetail_sharedip));
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		startActivity(Intent.createChooser(intent, null));
		
		finish();
	}
	
	/**
	 * 分享到微信
	 * @param type 0:微信，1:朋友圈
	 */
	public void shareToWeChat(final int type){
		// The fetch runs on a new thread. The finally block builds and sends the request from that
		// thread whether or not the fetch succeeded.
		new Thread(new Runnable(){
			@Override
			public void run() {
				URL imgUrl = null;
				HttpURLConnection conn = null;
				InputStream is = null;
				Bitmap bitmap = null;
				try {
					// The preview address from getSharePre goes through TokenInterceptor.toServer
					// before it is opened. A connect that takes longer than 10 s throws into the
					// catch below.
					imgUrl = new URL(com.jalmelio.netlib.api.TokenInterceptor.toServer(sharePojo.getSharePre()));
					conn = (HttpURLConnection) imgUrl.openConnection();
					conn.setDoInput(true);
					conn.setConnectTimeout(10000);
					conn.setRequestMethod("GET");
					conn.connect();
					
					is = conn.getInputStream();
				} catch (Exception e) {
					// the page is still shared, only without a thumbnail
				} finally {
					try {
						if(null != is){
							// A stream that fails to decode leaves bitmap null, and cropThumbnail
							// returns null for it, so the message is then sent with no thumbnail.
							bitmap = BitmapFactory.decodeStream(is);
							bitmap = cropThumbnail(bitmap, 120);
						}
						
						WXWebpageObject webpage = new WXWebpageObject();
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.setThumbImage(bitmap);
						msg.description = sharePojo.getShareDes();
						msg.title = sharePojo.getShareTitle();
						
						webpage.webpageUrl = sharePojo.getShareUrl();
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The current time in milliseconds, as a string, tags each request.
						req.transaction = String.valueOf(System.currentTimeMillis());
						req.message = msg;
						// Only 1 selects the timeline scene; 0 and any other value send to a chat
						// session.
						if(type == 1){
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
						} else {
							req.scene = SendMessageToWX.Req.WXSceneSession;
						}
						
						wxApi.sendReq(req);
					} catch (Exception e) {
					} finally {
						try {
							if(null != is){
								is.close();
							}
							// conn is still null if the URL could not be built or opened; the
							// catch here absorbs that case.
							conn.disconnect();
						} catch (Exception e) {
						}
					}
				}
				
			}
			
		}).start();
		
	}
	
	/**
	 * 分享到qq
	 */
	public void shareToQQ(){
		// The image is a single URL string here, while shareToQzone wraps it in a list under the
		// same key.
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", sharePojo.getShareTitle());
		params.putString("summary", sharePojo.getShareDes());
		params.putString("targetUrl", sharePojo.getShareUrl());
		params.putString("imageUrl", sharePojo.getSharePre());
		doQQShare(params);

	}
	
	/**
	 * 分享到qzone
	 */
	public void shareToQzone(){			
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", sharePojo.getShareTitle());
		params.putString("summary", sharePojo.getShareDes());
		params.putString("targetUrl", sharePojo.getShareUrl());
		ArrayList<String> shareList = new ArrayList<String>();
		shareList.add(sharePojo.getSharePre());
		params.putStringArrayList("imageUrl", shareList);
		doQzoneShare(params);
	}
	
	private void doQzoneShare(final Bundle params){
		// Posted to the UI thread so the tencent call runs on the main thread whichever thread
		// called this. It is skipped when tencent is null.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != tencent)
				tencent.b(BaseShareActivity.this, params, uiListener);
			}
		});
	}
	
	private void doQQShare(final Bundle params) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != tencent)
				tencent.a(BaseShareActivity.this, params, uiListener);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes are forwarded unchanged to c.a with uiListener. Every result, matched
		// or not, also reaches weiboShare when it is set.
		if (requestCode == 10103) {
			c.a(requestCode, resultCode, data, uiListener);
		}
		if (requestCode == 10104) {
			c.a(requestCode, resultCode, data, uiListener);
		}
   
		if (weiboShare!=null) {
			weiboShare.a(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each share object is released once and nulled. tencent is released but keeps its
		// reference.
		if (qzoneShare!=null) {
			qzoneShare.a();
			qzoneShare = null;
		}
		if (qqShare != null) {
			qqShare.a();
			qqShare = null;
		}
		if (tencent != null) {
			tencent.a();
		}
	}
	
	/**
	 * 将图片剪切为缩略图
	 * 
	 * @param bitmap
	 *            原图
	 * @param maxLength
	 *            缩略图的边长
	 * @return 缩略图；原图的宽或高不大于 maxLength 时返回原图
	 */
	public static Bitmap cropThumbnail(Bitmap bitmap, int maxLength) {

		// A null bitmap or a maxLength of zero or less returns null.
		if (bitmap != null && maxLength > 0) {
			if (bitmap.getWidth() <= maxLength
					|| bitmap.getHeight() <= maxLength) {
				return bitmap;
			}
			int newWidth = -1;
			int newHeight = -1;

			int maxBorder = Math.max(bitmap.getWidth(), bitmap.getHeight());
			int minBorder = Math.min(bitmap.getWidth(), bitmap.getHeight());

			// The short side is scaled to maxLength and the long side keeps the ratio. Example:
			// 400x300 with 120 gives k = 400*120/300 = 160, so the scaled size is 160x120.
			int k = (maxBorder * maxLength) / minBorder;

			if (bitmap.getWidth() > bitmap.getHeight()) {
				newWidth = k;
				newHeight = maxLength;
			} else {
				newWidth = maxLength;
				newHeight = k;
			}
			Bitmap tempBitmap = null;
			try {
				tempBitmap = Bitmap.createScaledBitmap(bitmap, newWidth,
						newHeight, true);
			} catch (Exception e) {
				// A failed scale returns null, not the original bitmap.
				return null;
			}

			// Centres the square crop on the long side. For 160x120, x = (160-120)/2 = 20 and y =
			// 0, giving a 120x120 cut from column 20.
			int x = (newWidth - maxLength) / 2;
			int y = (newHeight - maxLength) / 2;

			try {
				bitmap = Bitmap.createBitmap(tempBitmap, x, y, maxLength,
						maxLength);
				tempBitmap.recycle();
			} catch (Exception e) {
				bitmap = null;
				return null;
			}

			tempBitmap = null;

			return bitmap;
		}
		return null;
	}
	
	/**
	 * Item的点击事件响应
	 * 
	 */
	class ShareItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The WeChat cases close the sheet right after starting the send thread or showing the
			// missing-app toast. QQ and Qzone stay open until uiListener reports back, and
			// systemShare closes the sheet itself.
			switch (position) {
			case 0://QQ
				shareToQQ();
				
				break;
			case 1://微信
				if(!wxApi.isWXAppInstalled()){
					Toast.makeText(BaseShareActivity.this, getResources().getString(R.string.share_no_app), Toast.LENGTH_SHORT).show();
				} else {
					shareToWeChat(0);
				}
				
				finish();
				
				break;
			case 2://QQ空间
				shareToQzone();
				
				break;
			case 3://微信朋友圈
				if(!wxApi.isWXAppInstalled()){
					Toast.makeText(BaseShareActivity.this, getResources().getString(R.string.share_no_app), Toast.LENGTH_SHORT).show();
				} else {
					shareToWeChat(1);
				}
				
				finish();
				
				break;
			case 4://复制地址
				copyShareUrl();
				
				finish();
				
				break;
			case 5://更多
				systemShare();
				
				break;
			default:
				break;
			}
		}

	}
}
