/*
 * Gives every screen a shared base. Subclasses call showDialog before a request and dismissDialog
 * in its callback; both work on one LoadingDialog per activity, created lazily. Subclasses check
 * hasNetConnected before sending, and onDestroy closes the dialog before the window goes.
 */
package com.ixmerex.carbutler.activitis;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixmerex.carbutler.customviews.dialog.LoadingDialog;
import com.ixmerex.carbutler.utlis.NetUtils;

/**
 * Base of the app's activities: mContext, one loading dialog per activity and the network check.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * The activity itself. It is set before super.onCreate, so it is ready in every callback.
	 */
	protected Context mContext;

	/**
	 * Created on the first showDialog and kept for the activity's life. It is null until then,
	 * which dismissDialog allows for.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Shows the loading dialog. The same dialog is reused, so calling this while it is showing
	 * does nothing.
	 */
	protected void showDialog() {
		// A finishing activity's window may be going away, so no dialog is created or shown then.
		if (isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * Hides the loading dialog if it is showing. Request callbacks call this even when no dialog
	 * was shown, or after the activity has finished.
	 */
	protected void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	protected boolean hasNetConnected() {
		return NetUtils.hasNetWork();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the window goes away would leak it.
		dismissDialog();
		super.onDestroy();
	}
}
