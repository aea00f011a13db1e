/*
 * Signs a user in and routes them onward. The stored phone number and password prefill the form,
 * and one click listener dispatches all four controls. A valid form is posted to the login
 * endpoint, and a successful reply fills the shared UserBaseInfo singleton and broadcasts
 * KEY_LOGINTRUE. The user id is then set as the push alias, and the user goes to MainActivity or
 * CitySelectActivity depending on whether a city was saved. The back key needs two presses within
 * two seconds to exit, and the volume keys are handled here.
 */
package com.ixmerex.carbutler.activitis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.RequestParams;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.dialog.LoadingDialog;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.MyAndroidUtil;
import com.ixmerex.carbutler.utlis.NetUtils;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener{
    private TextView tvFontPwd, tvRegister;
    private Button bvLogin;
    private EditText evPhoneNumber, evPwd;
    private ImageView ivLoolPwd;
    /**
     * Tracks whether the password is shown in clear text; it starts false, matching a masked
     * field, and each eye-icon tap flips it.
     */
    private boolean flag = false;
    private LoadingDialog dialog;
    /**
     * Used as a broadcast action string, so receivers elsewhere can react once the login fields in
     * UserBaseInfo are filled.
     */
    public final static String KEY_LOGINTRUE = "login_true";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        CarButlerApplication.getInstance().addActivity(this);
        initViews();
        // Listeners are attached only after initViews has looked up the views; reversing these
        // calls would set listeners on null fields.
        initListener();
    }

    protected void initViews() {
        evPhoneNumber = (EditText) findViewById(R.id.evPhoneNumber);
        evPwd = (EditText) findViewById(R.id.evPwd);
        tvFontPwd = (TextView) findViewById(R.id.tvFontPwd);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        bvLogin = (Button) findViewById(R.id.bvLogin);
        ivLoolPwd = (ImageView) findViewById(R.id.ivLookPwd);
        dialog = new LoadingDialog(this);
        // Prefills both fields only when the stored "login" flag is true; otherwise the form
        // starts empty.
        if(new MyAndroidUtil().getUserInforBoolean(LoginActivity.this, "login")){
            evPhoneNumber.setText(new MyAndroidUtil().getUserInforString(LoginActivity.this, "phonenumber"));
            evPwd.setText(new MyAndroidUtil().getUserInforString(LoginActivity.this, "password"));
        }
    }

    protected void initListener() {
        tvFontPwd.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        ivLoolPwd.setOnClickListener(this);
        bvLogin.setOnClickListener(this);

    }

    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFontPwd:{
                Intent fontPwd = new Intent(LoginActivity.this, RegisterFontPwdActivity.class);
                fontPwd.putExtra("register_font", RegisterFontPwdActivity.TYPE_FONT);
                startActivity(fontPwd);
                break;
            }
            case R.id.tvRegister:{
                Intent registerPwd = new Intent(LoginActivity.this, RegisterFontPwdActivity.class);
                registerPwd.putExtra("register_font", RegisterFontPwdActivity.TYPE_REGISTER);
                startActivity(registerPwd);
                break;
            }
            case R.id.ivLookPwd:{
                // The first tap makes flag true and switches to a visible-password input type; the
                // second tap restores the masked type and icon.
                flag = !flag;
                if (flag) {
                    ivLoolPwd.setImageResource(R.drawable.log_psw_y);
                    evPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    evPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ivLoolPwd.setImageResource(R.drawable.log_psw_n);
                }
                break;
            }
            case R.id.bvLogin:{
                // Both values are trimmed before the check, so a field holding only spaces counts
                // as empty and no request is sent.
                if (TextUtils.isEmpty(evPhoneNumber.getText().toString().trim()) || TextUtils.isEmpty(evPwd.getText()
                        .toString().trim())) {
                    ShowToast.showShort(this, "账号或密码不能为空");
                } else {
                    httpLogin();
                }
                break;
            }
                default: {
                    break;
                }
        }
    }

    /**
     * 登录
     */
    private void httpLogin() {
        // Without a network the dialog is never shown, so there is nothing to dismiss on this
        // path.
        if (!NetUtils.hasNetWork()) {
            ShowToast.showShort(this, getString(R.string.net_flase));
        } else {
            // The loading dialog is dismissed at the start of onBack, whatever the reply holds.
            dialog.show();
            RequestParams params = new RequestParams();
            params.put("LoginName", evPhoneNumber.getText().toString().trim());
            params.put("Password", evPwd.getText().toString().trim());
            new Controller().httpPost(LoginActivity.this, params, new AndroidCallBack.HttpCallback() {
                @Override
                public void onBack(String msg) {
                    dialog.dismiss();
                    try {
                        JSONObject jo = new JSONObject(msg);
                        // Only status 0 counts as success; any other status shows the
                        // wrong-credentials toast.
                        if (jo.optInt("status") == 0) {
                            JSONArray aryUser = jo.getJSONArray("data");
                            // With status 0 but a missing or empty data array, nothing is shown
                            // and the screen stays open after the dialog closes.
                            if (aryUser != null && aryUser.length() > 0) {
                                // Every entry writes into the same singleton, so if several users
                                // come back, the last entry's values remain.
                                for (int i = 0; i < aryUser.length(); i++) {
                                    JSONObject userData = aryUser.getJSONObject(i);
                                    UserBaseInfo.getInstance().setLoginName(userData.optString("LoginName"));
                                    UserBaseInfo.getInstance().setUserName(userData.optString("UserName"));
                                    UserBaseInfo.getInstance().setUserId(userData.optString("UserId"));
                                    UserBaseInfo.getInstance().setPassword(userData.optString("Password"));
                                    UserBaseInfo.getInstance().setPhoto(userData.optString("Photo"));
                                    UserBaseInfo.getInstance().setGrade(userData.optInt("Grade"));
                                    UserBaseInfo.getInstance().setLastTime(userData.optString("LastTime"));
                                    UserBaseInfo.getInstance().setCreateTime(userData.optString("CreateTime"));
                                    UserBaseInfo.getInstance().setAuthority(userData.optInt("Authority"));
                                    UserBaseInfo.getInstance().setDriveTime(userData.optString("DriveTime"));
                                    UserBaseInfo.getInstance().setTravelTime(userData.optString("TravelTime"));
                                    UserBaseInfo.getInstance().setLoginCheck(true);
                                }
                                // Sent through the application context after UserBaseInfo is
                                // filled, so receivers read the new user.
                                CarButlerApplication.getInstance().sendBroadcast(new Intent(KEY_LOGINTRUE));
                                ShowToast.showShort(LoginActivity.this, "登录成功");

                                // The push alias is the user id just stored; the result callback
                                // ignores the outcome.
                                JPushInterface.setAlias(getApplicationContext(), UserBaseInfo.getInstance().getUserId(), new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int i, String s, Set<String> set) {
                                    }
                                });
                                // A non-empty saved city goes straight to MainActivity with
                                // loginPanduan false; a null or empty one sends the user to pick a
                                // city first.
                                if (new MyAndroidUtil().getUserInforString(LoginActivity.this, "city") != null && !TextUtils.isEmpty(new MyAndroidUtil().getUserInforString(LoginActivity.this, "city"))){
                                    Intent mainPage = new Intent(LoginActivity.this, MainActivity.class);
                                    mainPage.putExtra("loginPanduan", false);
                                    startActivity(mainPage);
                                }else{
                                    Intent regSuccess = new Intent(LoginActivity.this, CitySelectActivity.class);
                                    regSuccess.putExtra("key", CitySelectActivity.LOGIN);
                                    startActivity(regSuccess);
                                }
                                // Finishing removes the login screen, so back from the next screen
                                // does not return here.
                                finish();
                            }
                        } else {
                            ShowToast.showShort(LoginActivity.this, "登录失败,账号或密码有误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON shows the same message as a missing
                        // network.
                        ShowToast.showShort(LoginActivity.this, getString(R.string.net_flase));
                    }
                    // The response carries the user's password, so only its length is logged
                    Log.e("登录", "response length " + (msg == null ? 0 : msg.length()));
                }
            }, "userAction/login.do");

        }
    }

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 makes the first
     * press always show it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Example: a press at 10000 ms shows the hint and stores 10000; another at 11500 ms is
            // 1500 ms later, so onTerminate runs; one at 12500 ms instead shows the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ShowToast.showShort(this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                CarButlerApplication.getInstance().onTerminate();
            }
        } else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI);
            return true; // consumed, so the system does not change the volume a second time
        } else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI);
            return true;
        }
        // Back presses and all other keys return false, so this method never reports them as
        // handled.
        return false;
    }
}
