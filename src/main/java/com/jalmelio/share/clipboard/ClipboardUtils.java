package com.jalmelio.share.clipboard;

import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {
	public static void copyText(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Leading and trailing whitespace is dropped, and a null text throws here.
		cm.setText(text.trim());
	}
}
