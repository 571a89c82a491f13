/*
 * Sends user-present and boot broadcasts to the app and checks whether MainActivity is started. A
 * start happens only with autorun on, where an unset flag counts as on, and, for user-present,
 * only with a network.
 */
package tv.welnotec.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent startedBy(String action) {
		app.sendBroadcast(new Intent(action));
		// Running the main looper delivers the broadcast; getNextStartedActivity then takes the
		// start off the queue, so each call sees only its own.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private void autorun(boolean on) {
		app.getSharedPreferences("IPTV_APP_DATA", Context.MODE_PRIVATE).edit().putBoolean("autorunapp", on).commit();
	}

	@Test
	public void userPresentStartsTheAppOnlyWithANetworkAndAutorunOn() {
		Intent started = startedBy(Intent.ACTION_USER_PRESENT);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// A start from a receiver needs FLAG_ACTIVITY_NEW_TASK, since no calling activity's task
		// exists.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		autorun(false);
		assertNull(startedBy(Intent.ACTION_USER_PRESENT));

		autorun(true);
		// With no active network, user-present starts nothing even with autorun on.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(startedBy(Intent.ACTION_USER_PRESENT));
	}

	@Test
	public void bootStartsTheAppOnlyWithAutorunOn() {
		Intent started = startedBy(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		autorun(false);
		assertNull(startedBy(Intent.ACTION_BOOT_COMPLETED));
	}
}
