/*
 * Shows a one-key share dialog for a link and, after a successful share, posts the user id to the
 * server to award experience. The constructor stores title, image name, url and text, then calls
 * share() at once, so creating the object opens the dialog. httpShareOK() runs from the completion
 * callback and uses the same stored Context.
 */
package com.ixmerex.carbutler.utlis;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.loopj.android.http.RequestParams;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.modle.UserBaseInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtlis {

	private Context mContext;
	private String imgName;
	private String url;
	private String text;
	private String title;

	public ShareUtlis(Context mContext, String title, String imgName,
			String url, String text) {
		this.mContext = mContext;
		this.imgName = imgName;
		this.url = url;
		this.text = text;
		this.title = title;
		share();
	}

	public void share() {
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		// Removing the Weibo account and cookies first forces a fresh authorization on each share.
		weibo.removeAccount();
		ShareSDK.removeCookieOnAuthorize(true);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// The shown title is fixed. The title argument goes to the site field instead.
		oks.setTitle("车媳妇");
		oks.setTitleUrl(url);
		// The url is appended straight to the text, so text "Try " with url "u" becomes "Try u".
		oks.setText(text + url);

		if (imgName != null) {
			// imgName is treated as a file name under /sdcard.
			oks.setImagePath("/sdcard/" + imgName);
		}
		oks.setUrl(url);
		oks.setComment("我是测试评论文本");
		oks.setSite(title);
		oks.setSiteUrl(url);
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {

			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// Only completion triggers the experience request. Errors and cancels do nothing.
				httpShareOK();
			}

			@Override
			public void onCancel(Platform platform, int action) {

			}
		});
		oks.show(mContext);
	}

	private void httpShareOK() {
		// Without a network connection the request is silently skipped.
		if (NetUtils.hasNetWork()) {

			RequestParams params = new RequestParams();
			params.put("UserId", UserBaseInfo.getInstance().getUserId());
			new Controller().httpPost(mContext, params,
					new AndroidCallBack.HttpCallback() {

						@Override
						public void onBack(String msg) {
							try {
								JSONObject j = new JSONObject(msg);
								// optInt returns 0 when "status" is missing, so a reply without it
								// counts as success. Malformed JSON only logs and shows no toast.
								if (j.optInt("status") == 0) {
									ShowToast.showShort(mContext, "分享加经验成功");
								}else{
									ShowToast.showShort(mContext, "分享加经验失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}, "userAction/collectionGrade.do");
		}
	}
}
