/*
 * Exercises login, registration, password reset and the agreement page against the server. Each
 * test uses a fresh phone number, so accounts from other tests never collide. The SMS step is
 * driven through the log: the code is read from SMSSDK-tagged lines that mention the phone. A
 * wrong code is typed first, so every verification also checks that rejection. Accounts a test
 * merely needs to exist are made by direct server calls, and only the flow under test goes through
 * the screens.
 */
package com.ixmerex.carbutler.activitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.ixmerex.carbutler.AppTest;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.modle.UserBaseInfo;

public class AccountTest extends AppTest {

	/** The code the SMS stand-in "sent" to that phone, read from the log as the SMS would bring it. */
	private static String smsCode(String phone) {
		// Waits until a log line for this phone exists. The last matching line is used, so when a
		// code is requested again the newest one wins.
		waitFor(() -> !codes(phone).isEmpty());
		List<String> c = codes(phone);
		String line = c.get(c.size() - 1);
		// The code is the last four characters of the line, e.g. a line ending "code 4821" gives
		// "4821".
		return line.substring(line.length() - 4);
	}

	private static List<String> codes(String phone) {
		// Every message logged under SMSSDK that contains the phone as a substring, in log order.
		return ShadowLog.getLogsForTag("SMSSDK").stream().map(l -> l.msg).filter(m -> m.contains(phone))
				.collect(java.util.stream.Collectors.toList());
	}

	/** Goes through the SMS step of the register / reset screen, a wrong code first. */
	private static void verify(RegisterFontPwdActivity screen, String phone) {
		type(screen, R.id.evPhoneNumber, phone);
		click(screen, R.id.bvGetCode);
		String code = smsCode(phone);
		// Always different from the real code: "1111" when the code is "0000", otherwise "0000".
		type(screen, R.id.evCode, code.equals("0000") ? "1111" : "0000");
		click(screen, R.id.bvNext);
		waitForToast("验证码错误");
		type(screen, R.id.evCode, code);
		click(screen, R.id.bvNext);
		// lvSubPwd becoming visible marks the password step, reached only after the right code.
		waitFor(() -> screen.findViewById(R.id.lvSubPwd).getVisibility() == View.VISIBLE);
	}

	@Test
	public void logInStoresTheProfileAndAsksForACityFirst() throws Exception {
		String phone = newPhone();
		// The account is made directly, so only login is exercised on screen.
		call("userAction/registered.do", "LoginName", phone, "Password", "secret");
		LoginActivity login = loginScreen();
		logIn(login, phone, "wrong");
		assertEquals("登录失败,账号或密码有误", toast());
		logIn(login, phone, "secret");
		assertEquals("登录成功", toast());
		// Login state and name land in the UserBaseInfo singleton.
		assertTrue(UserBaseInfo.getInstance().getLoginCheck());
		assertEquals(phone, UserBaseInfo.getInstance().getLoginName());
		// The first screen after login is the city picker, not the main screen.
		assertEquals(CitySelectActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerChecksCodeAndPasswordsThenLogsIn() throws Exception {
		String phone = newPhone();
		LoginActivity login = loginScreen();
		click(login, R.id.tvRegister);
		RegisterFontPwdActivity register = next(login, RegisterFontPwdActivity.class);
		verify(register, phone);
		type(register, R.id.evPassword, "abc123");
		type(register, R.id.evPasswordAgain, "abc124");
		click(register, R.id.bvSubPwd);
		assertEquals("两次输入的密码不一致", toast());
		type(register, R.id.evPasswordAgain, "abc123");
		click(register, R.id.bvSubPwd);
		waitForToast("注册成功,返回登陆");
		// On success the register screen finishes itself.
		assertTrue(register.isFinishing());

		// The finished screen is still in memory. Submitting again sends the same phone, which is
		// now registered, so the server refuses.
		click(register, R.id.bvSubPwd);
		waitForToast("注册失败,当前账号可能已被注册");

		// The login screen stayed under the register screen and is used again.
		logIn(login, phone, "abc123");
		assertEquals("登录成功", toast());
	}

	@Test
	public void resetPasswordReplacesTheOldOne() throws Exception {
		String phone = newPhone();
		call("userAction/registered.do", "LoginName", phone, "Password", "old");
		LoginActivity login = loginScreen();
		// A register screen opened and left before hears no SMS results any more.
		click(login, R.id.tvRegister);
		// Built from the intent the login click started, then sent back and taken through pause,
		// stop and destroy before the reset screen asks for a code.
		ActivityController<RegisterFontPwdActivity> left = Robolectric.buildActivity(RegisterFontPwdActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		back(left.get());
		left.pause().stop().destroy();
		click(login, R.id.tvFontPwd);
		RegisterFontPwdActivity reset = next(login, RegisterFontPwdActivity.class);
		// Opened through tvFontPwd, the same activity class hides lvXieyi.
		assertEquals(View.GONE, reset.findViewById(R.id.lvXieyi).getVisibility());
		verify(reset, phone);
		// The destroyed screen never reached the password step, although a code was sent and
		// checked in the meantime.
		assertEquals(View.GONE, left.get().findViewById(R.id.lvSubPwd).getVisibility());
		type(reset, R.id.evPassword, "new");
		type(reset, R.id.evPasswordAgain, "new");
		click(reset, R.id.bvSubPwd);
		waitForToast("密码修改成功");

		// The old password now fails and the new one works.
		logIn(login, phone, "old");
		assertEquals("登录失败,账号或密码有误", toast());
		logIn(login, phone, "new");
		assertEquals("登录成功", toast());
	}

	@Test
	public void agreementTextComesFromTheServer() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.tvRegister);
		RegisterFontPwdActivity register = next(login, RegisterFontPwdActivity.class);
		click(register, R.id.tvAgreement);
		AgreementActivity agreement = next(register, AgreementActivity_.class);
		TextView text = (TextView) agreement.findViewById(R.id.tvAgreement);
		// Waits for more than 20 characters, then checks the text is not raw response JSON, which
		// carries a "status" key.
		waitFor(() -> text.getText().length() > 20);
		assertFalse(text.getText().toString().contains("\"status\""));
	}
}
