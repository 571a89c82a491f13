package tv.welnotec.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Test helpers: waiting for the app's fetches, and following the screens it opens. */
class Ui {
	/** Runs the main looper until the condition holds; the app's fetches run on real threads. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out");
	}

	/** The intent of the screen that the activity opened last. */
	static Intent opened(Activity from, Class<? extends Activity> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the screen that the activity opened last, as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, opened(from, screen)).setup().get();
	}

	/** The app's static state back to a fresh process. */
	static void freshProcess() {
		Parser.allchannellist.clear();
		Parser.allchannellistnew.clear();
		Parser.channelnamelist.clear();
		Parser.channeldislist.clear();
		Parser.urllist.clear();
		Parser.channelidlist.clear();
		Parser.feedurl.clear();
		Parser.playbacktype.clear();
		Epg.epgmode = "new";
		ChannelPlayMenu.mediacontroller = "false";
	}
}
