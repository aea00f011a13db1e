/*
 * Shows the app's version and lets the user call either of two listed phone numbers. After the
 * views are bound it sets the title and builds the version label from the installed package's
 * version name. Each phone click builds a tel: URI from that view's current text and starts a call
 * intent straight away.
 */
package com.ixmerex.carbutler.activitis;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.ixmerex.carbutler.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutActivity extends TitleActivity {

	@ViewById
	TextView tvCode;

	@ViewById
	TextView tvPhoneone;

	@ViewById
	TextView tvPhonetwo;

	@AfterViews
	protected void afterView() {
		setTitle("关于车媳妇");

		tvCode.setText("车媳妇V" + getPackageInfo(mContext).versionName);
	}

	@Click
	protected void tvPhoneone() {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ tvPhoneone.getText().toString()));
		startActivity(intent);
	}

	@Click
	protected void tvPhonetwo() {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ tvPhonetwo.getText().toString()));
		startActivity(intent);
	}

	/**
	 * Looks up this app's own package info. Any exception is printed and null is returned, so the
	 * caller's versionName read depends on this lookup succeeding.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

}
