/*
 * Drives StartActivity through Robolectric to check where it routes: a four-page guide with a skip
 * control on the first launch, then a two-second delay on later launches that opens LoginActivity,
 * or MainActivity with the loginPanduan extra once UserBaseInfo reports the login check. Launches
 * within one test share that state: after the guide has been left once, a new StartActivity hides
 * fvStart and takes the delayed route. The later-launch test therefore leaves the guide itself
 * before launching again. The click, next and back helpers come from AppTest.
 */
package com.ixmerex.carbutler.activitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.ixmerex.carbutler.AppTest;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.modle.UserBaseInfo;

public class StartActivityTest extends AppTest {

	@Test
	public void firstLaunchShowsTheGuideOnceAndItsLastPageOpensLogin() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(View.VISIBLE, start.findViewById(R.id.fvStart).getVisibility());
		ViewPager pager = (ViewPager) start.findViewById(R.id.viewpager1);
		// The adapter holds four guide pages, so index 3 is the last one.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		// Runs the work queued on the main looper so the page change has been handled before
		// linDian is checked; on the last page the dot row is expected to be hidden.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, start.findViewById(R.id.linDian).getVisibility());
		click(start, R.id.startImg);
		next(start, LoginActivity.class);

		// A second launch in the same test shows that the guide appears only once.
		StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.fvStart).getVisibility());
	}

	@Test
	public void skipOpensLogin() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		click(start, R.id.tvTiaoguo);
		next(start, LoginActivity.class);
		// Skipping also finishes the guide activity, so it is not left in the back stack.
		assertTrue(start.isFinishing());
	}

	@Test
	public void laterLaunchRoutesAfterTwoSeconds() {
		StartActivity guide = Robolectric.buildActivity(StartActivity.class).setup().get();
		click(guide, R.id.tvTiaoguo);
		next(guide, LoginActivity.class);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// 1900 ms is still short of the delay, so nothing has started yet; the extra 200 ms brings
		// the total to 2100 ms, past two seconds, and the route fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(null, shadowOf(start).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		next(start, LoginActivity.class);

		// With the login check set, the same delay opens MainActivity instead of LoginActivity.
		UserBaseInfo.getInstance().setLoginCheck(true);
		StartActivity loggedIn = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		android.content.Intent main = shadowOf(loggedIn).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("loginPanduan", false));

		// Back within the delay leaves for good: nothing opens after it.
		ActivityController<StartActivity> left = Robolectric.buildActivity(StartActivity.class).setup();
		back(left.get());
		// The activity is destroyed before the clock moves on, so a delayed route still pending at
		// that point would fire after destroy; the null check shows that none does.
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(null, shadowOf(left.get()).getNextStartedActivity());
	}
}
