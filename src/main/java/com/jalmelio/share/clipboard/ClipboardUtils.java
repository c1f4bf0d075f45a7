package com.jalmelio.share.clipboard;

import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {
	public static void copyText(String coryText, Context context) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Leading and trailing whitespace is dropped, and a null coryText throws here.
		cm.setText(coryText.trim());
	}
}
