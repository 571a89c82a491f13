/*
 * Starts the app as a launcher would, from the manifest's launch intent, and follows it to Groups.
 * It waits for the categories and channel names, prints the visible texts and saves a screenshot.
 * Then it checks that picking a category opens its play menu.
 */
package tv.welnotec.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the app from the manifest's launcher entry, runs it until Groups
 * shows, prints the screen and its texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class StartTest {
	@Test
	public void launcherOpensGroupsWithTheCategoriesAndAPickOpensThePlayMenu() throws Exception {
		Ui.freshProcess();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launch activity is resolved by class name from the intent, so the test follows
		// whatever the manifest declares.
		Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		final Groups groups = Ui.follow(main, Groups.class);
		// Both loads must finish: the category list and Parser's channel names.
		Ui.waitUntil(() -> groups.lv.getCount() == 3 && !Parser.channelnamelist.isEmpty());
		StringBuilder texts = new StringBuilder();
		collectTexts(groups.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + groups.getClass().getSimpleName() + "\nTexts:" + texts);
		View screen = groups.getWindow().getDecorView();
		// NATIVE graphics mode and the fixed 960×540 dp landscape qualifier make draw render real
		// pixels at a stable size.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(shot));
		// Written relative to the working directory; the target folder must already exist, or
		// FileOutputStream throws.
		try (FileOutputStream png = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screenshot: target/start.png");
		assertTrue(texts.toString().contains("Welnotec Sport"));

		shadowOf(groups.lv).performItemClick(1);
		// Position 1 is the second category, whose feed link carries id 2.
		assertEquals("http://localhost/feeds/iptv.php?action=getchannel&id=2&mac=null",
				Ui.opened(groups, ChannelPlayMenu.class).getStringExtra("Extra"));
	}

	/**
	 * Depth-first walk that adds each shown TextView's text, Buttons included, on its own indented
	 * line.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view instanceof TextView && view.isShown()) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
