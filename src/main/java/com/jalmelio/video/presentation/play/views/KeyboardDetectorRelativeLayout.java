/*
 * Infers the soft keyboard height from the gap between the root view height and the bottom of the
 * visible display frame. Heights of 300 or more are saved in the "in_put" preferences under
 * "size", and a listener is told when the keyboard shows or hides. The context must be an
 * Activity, because the check reaches the window through a cast.
 */
package com.jalmelio.video.presentation.play.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class KeyboardDetectorRelativeLayout extends RelativeLayout {
	Context context;

	public KeyboardDetectorRelativeLayout(Context context) {
		this(context, null);
	}

	public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	// 键盘高度
	private int keyboardHeight = 0;

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each measure pass replaces the last pass's global-layout listener, so one listener
		// updates keyboardHeight.
		getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		getViewTreeObserver().addOnGlobalLayoutListener(
				layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect visibleFrame = new Rect();
						((Activity) context).getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(visibleFrame);
						int screenHeight = ((Activity) context).getWindow()
								.getDecorView().getRootView().getHeight();
						// For example, a root height of 1920 and a visible bottom of 1080 give
						// 840, which is reported as shown; a gap of 0 or 120 counts as hidden.
						int heightDifference = screenHeight - visibleFrame.bottom;

						// Callbacks fire only when the gap changes, not on every layout pass.
						if (keyboardHeight != heightDifference) {
							keyboardHeight = heightDifference;
							if (keyboardHeight >= 300) {// 过滤异常高度
								SharedPreferences setting = context
										.getSharedPreferences("in_put",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = setting.edit();
								editor.putInt("size", keyboardHeight);
								// commit writes synchronously, so the height is saved before the
								// listener runs.
								editor.commit();
								if (listener != null) {
									listener.onKeyboardShown(keyboardHeight);
								}
							} else {
								if (listener != null) {
									listener.onKeyboardHidden();
								}
							}

						}

					}
				});
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public interface SoftKeyboardListener {
		void onKeyboardShown(int keyboardHeight);

		void onKeyboardHidden();
	}

	private SoftKeyboardListener listener;

	public void setOnSoftKeyboardListener(SoftKeyboardListener listener) {
		this.listener = listener;
	}

}
