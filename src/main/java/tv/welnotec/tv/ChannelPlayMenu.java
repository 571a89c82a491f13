/*
 * Shows the items of one feed and plays the picked one. onCreate wires the list click, then a
 * Groups.FeedTask downloads the "Extra" URL into channelplaymenu.xml, and its onPostExecute parses
 * that file and fills the list. A click sends that item's link to PlayTv.
 */
package tv.welnotec.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the items of the feed given as "Extra" and plays the one picked.
 */
public class ChannelPlayMenu extends Activity {
	static String contenttype = "live";
	/**
	 * PlayTv reads this when it starts and attaches controls only for exactly "true"; being
	 * static, it keeps whatever value the last screen set.
	 */
	static String mediacontroller = "false";
	ListView lv;
	/**
	 * Replaced by the parsed list in onPostExecute; the adapter wraps that same list, so a click
	 * position indexes the row shown.
	 */
	List<StackSiteChannelPlayMenu> items = new ArrayList<StackSiteChannelPlayMenu>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_play_menu);
		lv = (ListView) findViewById(R.id.menulist);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent play = new Intent(ChannelPlayMenu.this, PlayTv.class);
				play.putExtra("Extra", items.get(position).getLink());
				play.putExtra("pos", 0);
				startActivity(play);
			}
		});
		// onPostExecute runs on the main thread after the download and parses the file even when
		// the fetch failed, so the list shows the file's earlier content or nothing.
		new Groups.FeedTask(this, "channelplaymenu.xml") {
			@Override
			protected void onPostExecute(Void result) {
				items = SitesJsonParserChannelPlayMenu.getStackSitesFromFile(ChannelPlayMenu.this);
				lv.setAdapter(new ArrayAdapter<StackSiteChannelPlayMenu>(ChannelPlayMenu.this, android.R.layout.simple_list_item_1, items));
			}
		}.execute(getIntent().getStringExtra("Extra"));
	}
}
