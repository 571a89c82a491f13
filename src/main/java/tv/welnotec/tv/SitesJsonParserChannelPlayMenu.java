/*
 * Reads the app-private file channelplaymenu.xml as text, parses it as JSON, and turns each
 * element of the feed.item array into a StackSiteChannelPlayMenu. getStackSitesFromFile calls
 * readFile first, then walks the array, copying title, hls_url, http_url and sd_image into each
 * entry. A missing key only leaves that one field unset. A read failure or a bad outer structure
 * gives an empty or partly filled list instead of an exception.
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

public class SitesJsonParserChannelPlayMenu {
	static final String KEY_SITE = "item";
	static final String KEY_NAME = "title";
	static final String KEY_LINK = "hls_url";
	static final String KEY_ABOUT = "http_url";
	static final String KEY_IMAGE_URL = "sd_image";

	public static List<StackSiteChannelPlayMenu> getStackSitesFromFile(
			Context ctx) {
		List<StackSiteChannelPlayMenu> stackSites = new ArrayList<StackSiteChannelPlayMenu>();
		String xml = readFile(ctx);

		try {
			// When readFile returns an empty string, for example because the file is absent, this
			// throws and the method returns the empty list.
			JSONObject jsonRootObject = new JSONObject(xml);
			JSONObject feed =  jsonRootObject.getJSONObject("feed");
			JSONArray jsonArray = feed.getJSONArray(KEY_SITE);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				StackSiteChannelPlayMenu curStackSite = new StackSiteChannelPlayMenu();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				// Each field has its own try, so a missing key only skips that setter and a
				// message is printed; the item is still added below.
				try {
					curStackSite.setName(jsonObject.getString(KEY_NAME));
				} catch (Exception e) {
					System.out.println("no value for the selected content");
				}
				
				try{
					curStackSite.setLink(jsonObject.getString(KEY_LINK));
				}catch(Exception e){
					System.out.println("no value for the selected content");
				}
				
				try{
					curStackSite.setAbout(jsonObject.getString(KEY_ABOUT));
				}catch(Exception e) {
					System.out.println("no value for the selected content");
				}
				
				try{
					curStackSite.setImgUrl(jsonObject.getString(KEY_IMAGE_URL));
				}catch(Exception e){
					System.out.println("no value for the selected content");
				}

				stackSites.add(curStackSite);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return stackSites;
	}

	private static String readFile(Context ctx) {
		String xml = "";
		// openFileInput opens the file in the app's private files directory, and
		// try-with-resources closes the stream even when reading fails.
		try (FileInputStream fis = ctx.openFileInput("channelplaymenu.xml")) {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					fis));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined back with a newline after each one, so the parser gets the text
				// as stored plus a trailing newline.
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
