/*
 * Writes feed files into app storage and reads them back through both parsers. It checks how the
 * fields map, that an item missing a key is kept with a null field, that a missing file gives an
 * empty list, and that repeated reads do not leak file descriptors.
 */
package tv.welnotec.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two SitesJsonParser classes, on the files that Groups and ChannelPlayMenu fetch. */
@RunWith(RobolectricTestRunner.class)
public class FeedFilesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private void write(String file, String text) throws Exception {
		// MODE_PRIVATE replaces any earlier content, so each test parses exactly this text.
		try (FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	@Test
	public void categoriesKeepAnItemThatLacksAKeyAndAMissingFileGivesNone() throws Exception {
		// The middle category lacks feed_url.
		write("channels.xml", "{\"categories\":{\"category\":["
				+ "{\"title\":\"News\",\"feed_url\":\"http://h/news\",\"id\":\"1\",\"sd_image\":\"http://h/1.png\"},"
				+ "{\"title\":\"Sport\",\"id\":\"2\",\"sd_image\":\"http://h/2.png\"},"
				+ "{\"title\":\"Movies\",\"feed_url\":\"http://h/movies\",\"id\":\"3\",\"sd_image\":\"http://h/3.png\"}]}}");
		List<StackSiteChannels> categories = SitesJsonParserChannels.getStackSitesFromFile(context);
		assertEquals(3, categories.size());
		// Names come from title, the link from feed_url, about from id and the image from
		// sd_image.
		assertEquals("Sport", categories.get(1).getName());
		assertNull(categories.get(1).getLink());
		assertEquals("2", categories.get(1).getAbout());
		assertEquals("http://h/movies", categories.get(2).getLink());
		assertEquals("http://h/3.png", categories.get(2).getImgUrl());

		context.deleteFile("channels.xml");
		// With the file deleted, the parser returns an empty list instead of throwing.
		assertTrue(SitesJsonParserChannels.getStackSitesFromFile(context).isEmpty());
	}

	@Test
	public void playMenuKeepsAnItemThatLacksAKeyAndAMissingFileGivesNone() throws Exception {
		write("channelplaymenu.xml", "{\"feed\":{\"item\":["
				+ "{\"title\":\"Live\",\"hls_url\":\"http://h/live.m3u8\",\"http_url\":\"http://h/live.ts\",\"sd_image\":\"http://h/l.png\"},"
				+ "{\"hls_url\":\"http://h/a.mp4\",\"http_url\":\"http://h/a.ts\",\"sd_image\":\"http://h/a.png\"}]}}");
		List<StackSiteChannelPlayMenu> items = SitesJsonParserChannelPlayMenu.getStackSitesFromFile(context);
		assertEquals(2, items.size());
		// Play-menu items map title to the name, hls_url to the link and http_url to about; the
		// second item has no title.
		assertEquals("Live", items.get(0).getName());
		assertEquals("http://h/live.ts", items.get(0).getAbout());
		assertNull(items.get(1).getName());
		assertEquals("http://h/a.mp4", items.get(1).getLink());

		context.deleteFile("channelplaymenu.xml");
		assertTrue(SitesJsonParserChannelPlayMenu.getStackSitesFromFile(context).isEmpty());
	}

	@Test
	public void readingTheFilesLeavesNoFileOpen() throws Exception {
		write("channels.xml", "{\"categories\":{\"category\":[]}}");
		write("channelplaymenu.xml", "{\"feed\":{\"item\":[]}}");
		// Counts this process's open descriptors through /proc, which exists on Linux.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 100; i++) {
			SitesJsonParserChannels.getStackSitesFromFile(context);
			SitesJsonParserChannelPlayMenu.getStackSitesFromFile(context);
		}
		// 200 reads adding fewer than 50 descriptors means the readers close their files; the
		// margin absorbs descriptors opened elsewhere meanwhile.
		assertTrue(new File("/proc/self/fd").list().length < open + 50);
	}
}
