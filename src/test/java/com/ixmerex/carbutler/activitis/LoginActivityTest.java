/*
 * Drives the login screen reached from the launcher's tvTiaoguo button. It checks that a login
 * with a phone number but no password is refused with a toast, that the eye icon switches the
 * password field between visible and masked input types, and that back has to be pressed twice
 * before the screen finishes.
 */
package com.ixmerex.carbutler.activitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.ixmerex.carbutler.AppTest;
import com.ixmerex.carbutler.R;

public class LoginActivityTest extends AppTest {

	@Test
	public void emptyFieldsAreRefusedTheEyeTogglesThePasswordAndBackTwiceExits() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// On this path tvTiaoguo is the launcher's way to the login screen; waiting out the
		// launcher's timer is a different path.
		click(start, R.id.tvTiaoguo);
		LoginActivity login = next(start, LoginActivity.class);
		EditText pwd = (EditText) login.findViewById(R.id.evPwd);
		((EditText) login.findViewById(R.id.evPhoneNumber)).setText("13900000000");
		click(login, R.id.bvLogin);
		assertEquals("账号或密码不能为空", toast());

		click(login, R.id.ivLookPwd);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		click(login, R.id.ivLookPwd);
		// The not-equals check alone would pass for many types, so the next line pins the exact
		// masked combination that the second toggle restores.
		assertNotEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());

		// The first back press keeps the screen open with a hint; a second within 2 s ends the app.
		back(login);
		assertEquals("再按一次退出程序", toast());
		assertFalse(login.isFinishing());
		back(login);
		assertTrue(login.isFinishing());
	}
}
