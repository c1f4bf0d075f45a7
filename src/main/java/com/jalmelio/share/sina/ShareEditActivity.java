/*
 * Screen for posting a Weibo status. It fills an editable text from the launching intent's extras,
 * loads an optional picture in the background, and on the share button sends the text and link
 * through ShareRequester. The requester gets the stored token from AccessTokenLoader in onCreate.
 * ImageLoadTask fills imageBitmap, which share() later reads to choose between a post with a
 * picture and a text-only one. weiboListener turns the reply into a toast and closes the screen
 * once the post is confirmed.
 */
package com.jalmelio.share.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.netlib.util.NetworkUtils;
import com.jalmelio.share.R;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareEditActivity extends Activity {
	private Button shareButton;
	private RelativeLayout titleBar;
	private TextView titleView;
	private EditText shareEditText;
	private ImageView shareImage;
	private TextView remindView;

	private String fromSource;

	private String shareCateid;
	private String shareTitle;
	private String shareDes;
	private String shareUrl;

	private com.sina.weibo.sdk.a.a_2 accessToken;
	private ShareRequester shareHelper;
	/**
	 * Written by the background image task and read on the main thread by share(). It stays null
	 * until the download finishes, or if it fails.
	 */
	private Bitmap imageBitmap = null;
	private String imageUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_sina_edit);
		shareButton = (Button) findViewById(R.id.share_btn);
		titleBar = (RelativeLayout) findViewById(R.id.jalmelio_title_back);
		titleView = (TextView) findViewById(R.id.jalmelio_text_title);
		titleView.setText(R.string.share_sina);
		shareEditText = (EditText) findViewById(R.id.share_edit);
		shareImage = (ImageView) findViewById(R.id.share_image);
		remindView = (TextView) findViewById(R.id.share_remind_size);

		ButtonClickListener buttonClickListener = new ButtonClickListener();
		shareButton.setOnClickListener(buttonClickListener);
		titleBar.setOnClickListener(buttonClickListener);
		shareEditText.addTextChangedListener(textWatcher);

		// The loader returns a token even when nothing was saved, so the requester is built with a
		// non-null token here.
		accessToken = AccessTokenLoader.loadAccessToken(this);
		shareHelper = new ShareRequester(accessToken);

		Intent intent = getIntent();
		if (intent != null) {
			fromSource = intent.getStringExtra("from");
			imageUrl = intent.getStringExtra("imageurl");
			shareCateid = intent.getStringExtra("sharecateid");
			shareDes = intent.getStringExtra("sharedes");
			shareTitle = intent.getStringExtra("sharetitle");
			// Extras from "MXLauncher" set the text even when the title or description is missing,
			// which then shows as "null". Other callers need both to get the text and link;
			// otherwise the hint is shown and shareUrl stays null.
			if (fromSource != null && fromSource.equals("MXLauncher")) {
				shareEditText.setText(shareTitle + "," + shareDes);
				shareUrl = intent.getStringExtra("shareurl");
			} else if (shareTitle != null && shareDes != null) {
				// shareurl --> 链接 sharetitle + sharedes --> 编辑内容
				shareUrl = intent.getStringExtra("shareurl");
				shareEditText.setText(shareTitle + "," + shareDes);
			} else {
				shareEditText.setText(getString(R.string.share_sina_hint));
			}
			// The picture is fetched only when an intent is present.
			new ImageLoadTask().execute();
		}
		shareEditText.setSelection(shareEditText.getText().length());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Shows how many of 120 characters remain. The count goes negative past the limit (130
	 * characters gives -10), and the text itself is not shortened.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		private CharSequence text;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Kept for afterTextChanged, which is called after this with the same text.
			text = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = shareEditText.getSelectionStart();
			selectionEnd = shareEditText.getSelectionEnd();
			int length = 120 - text.length();
			remindView.setText("还可以输入" + length + "个字");
			// Past 120 characters a warning is shown and the cursor moves to the end, unless the
			// cursor sits at position 0 or 1.
			if (text.length() > 120 && selectionStart > 1) {
				Toast.makeText(ShareEditActivity.this, "你输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				shareEditText.setSelection(shareEditText.getText().length());
			}
		}
	};

	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.share_btn) {
				if (NetworkUtils.isNetworkAvailable(ShareEditActivity.this)) {
					share();
				} else {
					Toast.makeText(ShareEditActivity.this, "当前无网络，请检查网络后重试！",
							Toast.LENGTH_SHORT).show();
				}
			} else if (v.getId() == R.id.jalmelio_title_back) {
				finish();
			}

		}
	}

	public void share() {
		// The post is the edited text, an app mention and the link, when there is one.
		String status = shareEditText.getText().toString() + "@示例应用 " + (shareUrl == null ? "" : shareUrl);
		// If the picture has not finished loading when the button is tapped, the post goes out as
		// text only.
		if (imageBitmap != null)
			shareHelper.uploadStatus(status, imageBitmap, null, null, weiboListener);
		else
			shareHelper.updateStatus(status, null, null, weiboListener);
	}

	/**
	 * 微博 OpenAPI 回调接口。
	 */
	private com.sina.weibo.sdk.net.c weiboListener = new com.sina.weibo.sdk.net.c() {
		@Override
		public void a(String response) {
			// An empty reply shows nothing. Otherwise the reply's opening key decides: a statuses
			// list shows its count, a created_at object counts as a posted status and closes the
			// screen, and anything else is reported as a failure.
			if (!TextUtils.isEmpty(response)) {
				if (response.startsWith("{\"statuses\"")) {
					// 调用 StatusList#parse 解析字符串成微博列表对象
					StatusList statuses = StatusList.parse(response);
					if (statuses != null && statuses.totalNumber > 0) {
						Toast.makeText(ShareEditActivity.this,
								"获取微博信息流成功, 条数: " + statuses.statuses.size(),
								Toast.LENGTH_SHORT).show();
					}
				} else if (response.startsWith("{\"created_at\"")) {
					Toast.makeText(ShareEditActivity.this, "分享成功",
							Toast.LENGTH_SHORT).show();
					ShareEditActivity.this.finish();
				} else {
					Toast.makeText(ShareEditActivity.this,
							"分享失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}

			}
		}

		@Override
		public void a(WeiboException e) {
			com.sina.weibo.sdk.b.a_2.c("tag", e.getMessage());
			// A message that is not JSON gives an ErrorResponse whose fields stay null; a null or
			// empty one gives none, and the general failure text is shown.
			ErrorResponse ex = ErrorResponse.parse(e.getMessage());
			Toast.makeText(ShareEditActivity.this, ex == null ? "分享失败，请稍后重试" : ex.toString(),
					Toast.LENGTH_SHORT).show();
		}
	};

	class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Void... params) {
			return loadImage(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showImage(result);
		}

		protected Bitmap loadImage(Void... params) {
			try {
				if (imageUrl == null || imageUrl.equals(""))
					return null;
				// The URL from the imageurl extra goes through TokenInterceptor.toServer before it
				// is opened.
				URL url = new URL(com.jalmelio.netlib.api.TokenInterceptor.toServer(imageUrl));
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();

				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				// decodeStream gives null for data it cannot decode, which leaves the image view
				// empty.
				imageBitmap = BitmapFactory.decodeStream(input);
				return imageBitmap;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}

			// Reached only after an exception; it returns whatever imageBitmap already held, which
			// is null on the first load.
			return imageBitmap;
		}

		protected void showImage(Bitmap result) {
			super.onPostExecute(result);
			shareImage.setImageBitmap(imageBitmap);
		}

	}
}
