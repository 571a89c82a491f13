/*
 * Checks that each Groups button opens its screen, that About loads the site, and that the play
 * menu lists its feed and plays a pick. It also checks that PlayTv shows controls only when
 * ChannelPlayMenu.mediacontroller is "true".
 */
package tv.welnotec.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** Groups' buttons, the play menu, the player and About. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Before
	public void fresh() {
		// Each test starts from a fresh process.
		Ui.freshProcess();
	}

	private static PlayTv play(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayTv.class).putExtra("Extra", url);
		// Builds PlayTv directly, with only the URL extra.
		return Robolectric.buildActivity(PlayTv.class, intent).setup().get();
	}

	@Test
	public void groupsButtonsOpenTheirScreens() {
		Groups groups = Robolectric.buildActivity(Groups.class).setup().get();
		int[] buttons = {R.id.openchannels, R.id.openguide, R.id.openaccount, R.id.openproducts, R.id.openabout};
		Class<?>[] screens = {ChannelList.class, Epg.class, ClientInfo.class, Products.class, About.class};
		// The two arrays pair by index, so button i must open screen i.
		for (int i = 0; i < buttons.length; i++) {
			groups.findViewById(buttons[i]).performClick();
			Ui.opened(groups, screens[i].asSubclass(Activity.class));
		}
	}

	@Test
	public void aboutLoadsTheWebsite() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("http://localhost", shadowOf((android.webkit.WebView) about.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void playMenuListsTheFeedItemsAndPlaysThePickedOne() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelPlayMenu.class)
				.putExtra("Extra", "http://localhost/feeds/iptv.php?action=getchannel&id=1&mac=null");
		final ChannelPlayMenu menu = Robolectric.buildActivity(ChannelPlayMenu.class, intent).setup().get();
		// The play menu fills after its download, so the test waits for the two rows.
		Ui.waitUntil(() -> menu.lv.getCount() == 2);
		assertEquals("Morning Headlines", menu.lv.getItemAtPosition(1).toString());
		// A click passes the item's link to PlayTv, which starts playing at once.
		shadowOf(menu.lv).performItemClick(1);
		PlayTv player = Ui.follow(menu, PlayTv.class);
		ShadowVideoView video = shadowOf(player.vv);
		assertEquals("http://localhost/vod/1/headlines.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void playerShowsControlsOnlyWhenAsked() {
		VideoView plain = play("http://localhost/live/news.m3u8").vv;
		assertEquals("http://localhost/live/news.m3u8", shadowOf(plain).getVideoURIString());
		// Reads the VideoView's private controller field: null means no controls were attached.
		assertNull(ReflectionHelpers.getField(plain, "mMediaController"));

		// Turning the shared flag on before the player starts is what attaches the controls.
		ChannelPlayMenu.mediacontroller = "true";
		VideoView controlled = play("http://localhost/vod/1/0700.mp4").vv;
		assertEquals(ShadowVideoView.START, shadowOf(controlled).getCurrentVideoState());
		assertNotNull(ReflectionHelpers.getField(controlled, "mMediaController"));
	}
}
