/*
 * A page of video items plus paging data, where each item is a navigation target with its own
 * targetUri, using the same availability and parse rules as BaseTargetPOJO.
 */
package com.jalmelio.video.common.pojo;

import android.net.Uri;
import android.text.TextUtils;

import com.duanqu.qupaicustomui.dao.UniversalImagePOJO;
import com.jalmelio.video.common.contract.pojo.TargetAblePOJO;

import java.util.ArrayList;

/**
 * 视频列表的POJO
 */
public class VideoListPOJO {
	public ApiListMetaPOJO meta;

	public ArrayList<VideoListItem> list;

	public class VideoListItem implements TargetAblePOJO {
		public String id;
		public String desc;
		/**
		 * 占几列，默认为0，代表使用默认值
		 */
		public int span;
		public String targetUri;

		public String operation;

		public UniversalImagePOJO cover; //封面图片

		public Boolean isTargetAvailable() {
			return !TextUtils.isEmpty(targetUri);
		}

		public Uri getUri() {
			return targetUri == null ? null : Uri.parse(targetUri);
		}

		/**
		 * A span of 0 means use the caller's default: span 0 with default 2 gives 2, while span 3
		 * gives 3 whatever the default.
		 */
		public int getSpan(int defaultSpan) {
			return span != 0 ? span : defaultSpan;
		}
	}
}
