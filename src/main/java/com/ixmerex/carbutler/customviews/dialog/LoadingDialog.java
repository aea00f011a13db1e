/*
 * Builds its whole view in code: an indeterminate ProgressBar inside a FrameLayout padded by 16 dp
 * becomes the dialog content. The window background is made transparent, so only the spinner
 * shows.
 */
package com.ixmerex.carbutler.customviews.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The loading indicator shown while a request runs: a spinner in a dialog without title or
 * frame. Touches outside it do not close it; the back key does.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		// The title feature must be requested before setContentView, which follows below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		FrameLayout content = new FrameLayout(context);
		content.setPadding(padding, padding, padding, padding);
		content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(content);
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// Cancelling with back stays enabled, because a Dialog is cancelable by default.
		setCanceledOnTouchOutside(false);
	}
}
