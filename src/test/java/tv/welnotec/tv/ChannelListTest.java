/*
 * Drives ChannelList from the home screen against the local feed, then checks that the channel
 * parser stops at a category with no name without throwing.
 */
package tv.welnotec.tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {
	@Test
	public void previewsPlaysShowsStreamErrorsAndGoesBackToThePlayMenu() throws Exception {
		Ui.freshProcess();
		Groups groups = Ui.follow(Robolectric.buildActivity(MainActivity.class).setup().get(), Groups.class);
		// MainActivity starts the parser; the list is only meaningful once all three channel names
		// are in.
		Ui.waitUntil(() -> Parser.channelnamelist.size() == 3);
		groups.findViewById(R.id.openchannels).performClick();
		ChannelList list = Ui.follow(groups, ChannelList.class);
		assertEquals(3, list.lv.getCount());
		// Rows read "index. name", counting from 0.
		assertEquals("0. Welnotec News", list.lv.getItemAtPosition(0));

		// Selecting a row previews it in the embedded player and sets the name label, without
		// opening a screen.
		list.lv.getOnItemSelectedListener().onItemSelected(list.lv, null, 1, 1);
		assertEquals("http://localhost/live/sport.m3u8", shadowOf(list.vv).getVideoURIString());
		assertEquals("1. Welnotec Sport", list.cn.getText().toString());
		// An error from the preview player shows the failure image and hides the loading image.
		shadowOf(list.vv).getOnErrorListener().onError(null, 1, 0);
		assertEquals(View.VISIBLE, list.loadingfailed.getVisibility());
		assertEquals(View.INVISIBLE, list.loadingim.getVisibility());

		shadowOf(list.lv).performItemClick(2);
		assertEquals("http://localhost/live/movies.m3u8", Ui.opened(list, PlayTv.class).getStringExtra("Extra"));

		// Back leads to ChannelPlayMenu for the channel clicked last: position 2 carries id 3.
		list.onBackPressed();
		assertEquals("http://localhost/feeds/iptv.php?action=getchannel&id=3&mac=null",
				Ui.opened(list, ChannelPlayMenu.class).getStringExtra("Extra"));
	}

	@Test
	public void aChannelWithoutANameEndsTheListWithoutACrash() throws Exception {
		Ui.freshProcess();
		// Port 0 lets the system pick a free port, which is read back when setting the host.
		HttpServer feed = HttpServer.create(new InetSocketAddress(0), 0);
		feed.createContext("/", exchange -> {
			// The second category has no "name" key.
			byte[] out = ("{\"categories\":{\"category\":[{\"id\":\"1\",\"name\":\"News\",\"description\":\"\",\"hls_url\":\"http://h/1.m3u8\","
					+ "\"sd_image\":\"\",\"playback_type\":\"hls\",\"feed_url\":\"\"},{\"id\":\"2\",\"description\":\"\",\"hls_url\":\"http://h/2.m3u8\","
					+ "\"sd_image\":\"\",\"playback_type\":\"hls\",\"feed_url\":\"\"}]}}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		feed.start();
		// Parser builds its URL from this static host, so setting it here sends the fetch to the
		// local server.
		MainActivity.clienturl = "localhost:" + feed.getAddress().getPort();
		Parser.parser("mac", "");
		Ui.waitUntil(() -> !Parser.allchannellist.isEmpty());
		feed.stop(0);
		// Only the first category survives, numbered 0.
		assertEquals(Arrays.asList("0. News"), Parser.channelnamelist);
	}
}
