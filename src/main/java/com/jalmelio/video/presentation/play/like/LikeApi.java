/*
 * Tells the server to add or remove the current user's like on a video, picking one of two
 * endpoints by isAdd and appending the video id as a query parameter.
 */
package com.jalmelio.video.presentation.play.like;

import com.jalmelio.netlib.request.RequestHelper;

import rx.Subscriber;

public class LikeApi {

	public static void sendLikeRequest(String id, boolean isAdd) {

		String url;
		if (!isAdd) {
			// 取消点赞
			url = "https://api.example/user.php?do=Video.Like.Del";
		}else {
			// 添加点赞
			url = "https://api.example/user.php?do=Video.Like.Add";
		}
		url += "&id=" + id;
		RequestHelper.request(url, Boolean.class)
				.subscribe(new Subscriber() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable throwable) {

					}

					@Override
					public void onNext(Object data) {
						// Each reply is cast to Boolean, which matches the type passed to
						// RequestHelper.request.
						onLikeResult((Boolean) data);
					}

					public void onLikeResult(Boolean data) {
					}
				});
	}
}
