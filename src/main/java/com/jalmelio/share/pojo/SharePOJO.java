/*
 * Holds one item to share (title, description, preview image path, file, link, category id and a
 * collect value) as strings and passes it between components as a Parcelable. writeToParcel and
 * the Parcel constructor used by CREATOR must handle the seven fields in the same order.
 * getSharePre can rewrite the stored preview path when it is read.
 */
package com.jalmelio.share.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SharePOJO implements Parcelable {
	String shareTitle;
	String shareDes;
	String sharePre;
	String shareFile;
	String shareUrl;
	String shareCateid;
	String collect;

	public SharePOJO() {
	}

	/**
	 * Arguments come in a different order from the fields: the category id is second, right after
	 * the title.
	 */
	public SharePOJO(String shareTitle, String shareCateid, String shareDes,
					String sharePre, String shareFile, String shareUrl,String collect) 
	{
		this.shareTitle = shareTitle;
		this.shareCateid = shareCateid;
		this.shareDes = shareDes;
		this.sharePre = sharePre;
		this.shareFile = shareFile;
		this.shareUrl = shareUrl;
		this.collect = collect;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareDes() {
		return shareDes;
	}

	public void setShareDes(String shareDes) {
		this.shareDes = shareDes;
	}

	public String getSharePre() {
		if (sharePre != null) {
			String[] spSplits = sharePre.split("/");
			if (spSplits.length > 3) {
				if (spSplits[spSplits.length - 1] != null
						&& spSplits[spSplits.length - 1].length() > 0
						&& spSplits[spSplits.length - 1].length() < 10) {
					// replaceAll treats the segment as a regular expression and replaces every
					// match in the whole string, not only the one at the end.
					sharePre = sharePre.replaceAll(
							spSplits[spSplits.length - 1], "150_150");
				}
			}
		}
		return sharePre;
	}

	public void setSharePre(String sharePre) {
		this.sharePre = sharePre;
	}

	public String getShareFile() {
		return shareFile;
	}

	public void setShareFile(String shareFile) {
		this.shareFile = shareFile;
	}

	
	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareCateid() {
		return shareCateid;
	}

	public void setShareCateid(String shareCateid) {
		this.shareCateid = shareCateid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(shareTitle);
		dest.writeString(shareDes);
		dest.writeString(sharePre);
		dest.writeString(shareFile);
		dest.writeString(shareUrl);
		dest.writeString(shareCateid);
		dest.writeString(collect);
	}

	public static final Creator<SharePOJO> CREATOR = new Creator<SharePOJO>() {
		@Override
		public SharePOJO createFromParcel(Parcel source) {
			return new SharePOJO(source);
		}

		@Override
		public SharePOJO[] newArray(int size) {
			return new SharePOJO[size];
		}
	};

	protected SharePOJO(Parcel in) {
		shareTitle = in.readString();
		shareDes = in.readString();
		sharePre = in.readString();
		shareFile = in.readString();
		shareUrl = in.readString();
		shareCateid = in.readString();
		collect = in.readString();
	}


}
