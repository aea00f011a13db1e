/*
 * Loads the user agreement text from the server when the screen opens and shows it in a single
 * text view. The post carries no parameters. The callback closes the dialog, then either marks the
 * title state as loaded and fills the text, or calls titleSetShujuFalse for a bad status or
 * malformed reply.
 */
package com.ixmerex.carbutler.activitis;

import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_agreement)
public class AgreementActivity extends TitleActivity {

	
	@ViewById
	TextView tvAgreement;
	
	@AfterViews
	protected void afterViews(){
		setTitle("车媳妇协议");
		CarButlerApplication.getInstance().addActivity(this);
		
		httpAgreement();
	}

	private void httpAgreement() {
		Nointernet();
		RequestParams params = new RequestParams();
		
		// The request is sent with empty parameters, so the server returns the same agreement to
		// every caller.
		new Controller().httpPost(mContext, params,
				new AndroidCallBack.HttpCallback() {

					@Override
					public void onBack(String msg) {
						dismissDialog();
						JSONObject jo;
						try {
							jo = new JSONObject(msg);
							// On status 0 the text comes from "Agreement" in the first element of
							// "data". Any other status, or a reply without that element, goes to
							// titleSetShujuFalse.
							if (jo.optInt("status") == 0) {
								JSONArray ary = jo.getJSONArray("data");
								titleSetHttpTrue();
								tvAgreement.setText(ary.getJSONObject(0).optString("Agreement"));
							} else {
								titleSetShujuFalse();
							}

						} catch (JSONException e) {
							// A parse failure takes the same path as a non-zero status, so the
							// screen always leaves its loading state.
							e.printStackTrace();
							titleSetShujuFalse();
						}
					}
				}, "userAction/Agreement.do");
		
	}
}
