/*
 * Runs a two-step phone sign-up or password reset on one screen, chosen by the int extra under
 * KEY_TYPE. The user first requests an SMS code, which starts a 60-second cooldown on the button.
 * The user then submits the phone number and code to SMSSDK. The SDK callback is relayed through
 * handler, and a completed submit swaps the code section for the password section. Once both
 * password fields match, the phone number and password are posted to the register or modify
 * endpoint, and a status of 0 closes the screen. The SMS callback registered in onCreate is
 * released in onDestroy.
 */
package com.ixmerex.carbutler.activitis;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.loopj.android.http.RequestParams;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.utlis.ShowToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册和找回密码都是这个界面 注册的时候需要同意一下 我们的协议
 *
 */
public class RegisterFontPwdActivity extends TitleActivity implements
		View.OnClickListener {

	private EditText evPhoneNumber;// 手机号
	private EditText evCode;// 验证吗
	private EditText evPassword; // 密码
	private EditText evPasswordAgain; // 确认密码
	private Button bvGetCode;// 获取验证码
	private Button bvNext;// 下一步
	private Button bvSubPwd;// 确认修改
	private TextView tvAgreement;

	private LinearLayout lvXieyi;
	private LinearLayout lvGetCode;
	private LinearLayout lvSubPwd;

	private ImageView ivXieyiCheck;
	/**
	 * Agreement acceptance is true by default and toggled by ivXieyiCheck. bvNext refuses to
	 * submit the code while it is false.
	 */
	private boolean flag = true;

	private CountDownTimer mDownTimer;
	private EventHandler eh; // 短信回调，onDestroy 时注销

	public static final String KEY_TYPE = "register_font";
	public static final int TYPE_REGISTER = 11141121; // 注册
	public static final int TYPE_FONT = 11141122; // 找回密码

	/**
	 * Read once in onCreate, and -1 when the extra is missing. onCreate treats every value except
	 * TYPE_FONT as registration, while bvSubPwd treats every value except TYPE_REGISTER as a
	 * password change.
	 */
	private int type; // 这个是用于判断 传入的是注册还是 找回密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvity_fontpwd);
		CarButlerApplication.getInstance().addActivity(this);
		type = getIntent().getIntExtra(KEY_TYPE, -1);
		initViews();
		initListener();
		if (type == TYPE_FONT) {
			setTitle("找回密码");
		} else {
			setTitle("注册");
			lvXieyi.setVisibility(View.VISIBLE);
		}

		// afterEvent touches no views; it only packs event, result and data into a Message for
		// handler. handler is a field created with the activity, so handleMessage runs on the main
		// thread whichever thread calls afterEvent.
		eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}

		};
		SMSSDK.registerEventHandler(eh); // 注册短信回调
	}

	@Override
	protected void onDestroy() {
		// Releasing eh here stops SDK callbacks, which reach this activity through handler, from
		// arriving after the screen is destroyed.
		SMSSDK.unregisterEventHandler(eh); // 注销短信回调
		super.onDestroy();
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every event, including the get-code reply that no showDialog call precedes.
			dismissDialog();
			int event = msg.arg1;
			int result = msg.arg2;
			Object obj = msg.obj;
			Log.e("event", "event=" + event);
			// Any result other than RESULT_COMPLETE shows the wrong-code message, for both the
			// get-code and the submit events.
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(), "提交验证码成功",
							Toast.LENGTH_SHORT).show();
					// The password section is revealed only after SMSSDK reports the code as
					// accepted.
					lvGetCode.setVisibility(View.GONE);
					lvSubPwd.setVisibility(View.VISIBLE);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(), "验证码已经发送",
							Toast.LENGTH_SHORT).show();

				}
			} else {
				ShowToast.showShort(mContext, "验证码错误");
			}
		}

	};

	protected void initViews() {
		bvGetCode = (Button) findViewById(R.id.bvGetCode);
		evPhoneNumber = (EditText) findViewById(R.id.evPhoneNumber);
		evCode = (EditText) findViewById(R.id.evCode);
		evPassword = (EditText) findViewById(R.id.evPassword);
		evPasswordAgain = (EditText) findViewById(R.id.evPasswordAgain);
		bvNext = (Button) findViewById(R.id.bvNext);
		bvSubPwd = (Button) findViewById(R.id.bvSubPwd);

		lvXieyi = (LinearLayout) findViewById(R.id.lvXieyi);
		lvGetCode = (LinearLayout) findViewById(R.id.lvGetCode);
		lvSubPwd = (LinearLayout) findViewById(R.id.lvSubPwd);

		tvAgreement = (TextView) findViewById(R.id.tvAgreement);
		ivXieyiCheck = (ImageView) findViewById(R.id.ivXieyiCheck);

		// Counts 60 s in 1 s ticks, and onTick shows whole seconds left. For example, 59400 ms
		// left gives 59400 / 1000 = 59, shown as "59s". The timer is created once, so each start
		// reuses it.
		mDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				bvGetCode.setText(millisUntilFinished / 1000 + "s");
			}

			@Override
			public void onFinish() {
				bvGetCode.setText("验证码");
				bvGetCode.setEnabled(true);
			}
		};

	}

	protected void initListener() {
		bvGetCode.setOnClickListener(this);
		bvNext.setOnClickListener(this);
		bvSubPwd.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		ivXieyiCheck.setOnClickListener(this);
	}

	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tvAgreement: // 协议详情
			intent = new Intent(mContext, AgreementActivity_.class);
			startActivity(intent);
			break;

		case R.id.bvGetCode: // 获取验证码 或则重发验证码
			// Requires exactly 11 characters after trimming; the characters are not checked to be
			// digits.
			if (evPhoneNumber.getText().toString().trim().length() != 11) {
				ShowToast.showShort(mContext, "手机号输入有误");
				return;
			}
			if (!hasNetConnected()) {
				ShowToast.showShort(mContext, getString(R.string.net_flase));
				return;
			}
			// The cooldown starts before the request and does not wait for its result, so a failed
			// send still locks the button for the full 60 s.
			mDownTimer.start();
			bvGetCode.setEnabled(false); // onFinish enables it again
			SMSSDK.getVerificationCode("86", evPhoneNumber.getText().toString().trim());
			// Freezes the number once a code is requested. Nothing in this class makes the field
			// focusable again, so bvNext and both posts use that same number.
			evPhoneNumber.setFocusable(false);

			break;

		case R.id.ivXieyiCheck:
			flag = !flag;
			if (flag) {
				ivXieyiCheck.setImageResource(R.drawable.reg_y);
			} else {
				ivXieyiCheck.setImageResource(R.drawable.reg_n);
			}
			break;

		case R.id.bvNext:
			if (TextUtils.isEmpty(evPhoneNumber.getText().toString().trim())
					|| TextUtils.isEmpty(evCode.getText().toString().trim())) {
				ShowToast.showShort(mContext, "手机号或验证码不能为空");
			} else {
				// Checked only after both fields are non-empty, so empty input is reported first.
				if (!flag) {
					ShowToast.showShort(mContext, "请仔细阅读并同意车媳妇用户协议");
					return;
				}
				SMSSDK.submitVerificationCode("86",
						evPhoneNumber.getText().toString().trim(), evCode
								.getText().toString().trim());
				showDialog();
			}
			break;

		case R.id.bvSubPwd:
			if (TextUtils.isEmpty(evPassword.getText().toString().trim())
					|| TextUtils.isEmpty(evPasswordAgain.getText().toString()
							.trim())) {
				ShowToast.showShort(mContext, "请输入密码");
			} else {
				// Both fields are trimmed before comparing and before posting, so leading or
				// trailing spaces never become part of the password.
				if (!evPassword.getText().toString().trim()
						.equals(evPasswordAgain.getText().toString().trim())) {
					ShowToast.showShort(mContext, "两次输入的密码不一致");
				} else {
					if (type == TYPE_REGISTER) {
						httpRegister();
					} else {
						httpModifyPwd();
					}

				}
			}
			break;

		default:
			break;
		}
	}

	private void httpRegister() {
		if (!hasNetConnected()) {
			ShowToast.showShort(mContext, getString(R.string.net_flase));
			return;
		}
		showDialog();
		RequestParams params = new RequestParams();
		params.add("LoginName", evPhoneNumber.getText().toString().trim());
		params.add("Password", evPassword.getText().toString().trim());
		// The reply is parsed as JSON, and optInt yields 0 when status is absent, so such a reply
		// also counts as success. A reply that is not JSON falls to the catch and shows the
		// network message.
		new Controller().httpPost(mContext, params,
				new AndroidCallBack.HttpCallback() {

					@Override
					public void onBack(String msg) {
						dismissDialog();
						try {
							JSONObject object = new JSONObject(msg);
							int status = object.optInt("status");
							if (status == 0) {
								ShowToast.showShort(mContext, "注册成功,返回登陆");
								finish();
							} else {
								ShowToast.showShort(mContext,
										"注册失败,当前账号可能已被注册");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ShowToast.showShort(mContext, getString(R.string.net_flase));
						}
					}
				}, "userAction/registered.do");
	}

	/**
	 * Same request fields as httpRegister, sent to the modify endpoint. Every outcome other than
	 * status 0, including unparsable JSON, shows the failure text.
	 */
	private void httpModifyPwd() {
		if (!hasNetConnected()) {
			ShowToast.showShort(mContext, getString(R.string.net_flase));
			return;
		}
		showDialog();
		RequestParams params = new RequestParams();
		params.add("LoginName", evPhoneNumber.getText().toString().trim());
		params.add("Password", evPassword.getText().toString().trim());
		new Controller().httpPost(mContext, params,
				new AndroidCallBack.HttpCallback() {

					@Override
					public void onBack(String msg) {
						dismissDialog();
						try {
							JSONObject object = new JSONObject(msg);
							int status = object.optInt("status");
							if (status == 0) {
								ShowToast.showShort(mContext, "密码修改成功");
								finish();
							} else {
								ShowToast.showShort(mContext, "密码修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ShowToast.showShort(mContext, "密码修改失败");
						}
					}
				}, "userAction/userModify.do");
	}
}
