/*
 * Does the same for channels.xml: reads the private file as text, parses it as JSON and maps each
 * element of categories.category to a StackSiteChannels with title, feed_url, id and sd_image.
 * Unlike the play-menu parser, missing fields are skipped without printing anything. Any failure
 * in reading or in the outer structure yields the entries built so far, possibly none.
 */
package tv.welnotec.tv;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SitesJsonParserChannels {
	static final String KEY_SITE = "category";
	static final String KEY_NAME = "title";
	static final String KEY_LINK = "feed_url";
	/**
	 * The category id is stored through setAbout; getString also returns a numeric id in its
	 * string form.
	 */
	static final String KEY_ABOUT = "id";
	static final String KEY_IMAGE_URL = "sd_image";

	public static List<StackSiteChannels> getStackSitesFromFile(Context ctx) {
		List<StackSiteChannels> stackSites = new ArrayList<StackSiteChannels>();
		String xml = readFile(ctx);

		try {
			// Empty text from readFile makes this throw, so the caller gets an empty list rather
			// than an exception.
			JSONObject jsonRootObject = new JSONObject(xml);
			JSONObject categories =  jsonRootObject.getJSONObject("categories");
			JSONArray jsonArray = categories.getJSONArray(KEY_SITE);
			for (int i = 0; i < jsonArray.length(); i++) {

				StackSiteChannels curStackSite = new StackSiteChannels();
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				// The catch blocks are empty, so an entry missing a key is still added with that
				// field unset.
				try {
					curStackSite.setName(jsonObject.getString(KEY_NAME));
				} catch (Exception e) {
				}
				try {
					curStackSite.setLink(jsonObject.getString(KEY_LINK));
				} catch (Exception e) {
				}
				try {
					curStackSite.setAbout(jsonObject.getString(KEY_ABOUT));
				} catch (Exception e) {
				}
				try {
					curStackSite.setImgUrl(jsonObject.getString(KEY_IMAGE_URL));
				} catch (Exception e) {
				}

				stackSites.add(curStackSite);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return stackSites;
	}

	private static String readFile(Context ctx) {
		String xml = "";
		// A missing file is caught below and leaves xml empty.
		try (FileInputStream fis = ctx.openFileInput("channels.xml")) {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					fis));
			String line;
			while ((line = reader.readLine()) != null) {
				// The newline is added back after each line because readLine strips it.
				xml += line;
				xml += "\n";
			}
		}

		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return xml;
	}
}
