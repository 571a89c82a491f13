/*
 * Home screen: five buttons each open a screen through open, and the category list is loaded by
 * FeedTask. FeedTask downloads the channels feed into channels.xml off the main thread, and the
 * onPostExecute override then parses that file and sets the adapter. Picking a category starts
 * ChannelPlayMenu with that category's link, and ChannelPlayMenu uses FeedTask again for its own
 * file.
 */
package tv.welnotec.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The home screen: lists the channel categories and opens the other screens.
 */
public class Groups extends Activity {
	ListView lv;
	/**
	 * Empty until the download finishes; the adapter wraps this same list, so click positions
	 * match rows.
	 */
	List<StackSiteChannels> categories = new ArrayList<StackSiteChannels>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups);
		lv = (ListView) findViewById(R.id.grouplist);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent menu = new Intent(Groups.this, ChannelPlayMenu.class);
				menu.putExtra("Extra", categories.get(position).getLink());
				startActivity(menu);
			}
		});
		open(R.id.openchannels, ChannelList.class);
		open(R.id.openguide, Epg.class);
		open(R.id.openaccount, ClientInfo.class);
		open(R.id.openproducts, Products.class);
		open(R.id.openabout, About.class);

		// The query appends MainActivity.macaddress as it stands at this moment; Java string
		// concatenation turns a null value into the text null.
		String clienturl = getResources().getString(R.string.clienturl);
		new FeedTask(this, "channels.xml") {
			@Override
			protected void onPostExecute(Void result) {
				categories = SitesJsonParserChannels.getStackSitesFromFile(Groups.this);
				lv.setAdapter(new ArrayAdapter<StackSiteChannels>(Groups.this, android.R.layout.simple_list_item_1, categories));
			}
		}.execute("http://" + clienturl + "/feeds/iptv.php?action=getallchannels&responsetype=json&mac=" + MainActivity.macaddress);
	}

	/**
	 * Binds one button to starting the given screen; the parameter is final so the anonymous
	 * listener can capture it.
	 */
	private void open(int button, final Class<? extends Activity> screen) {
		findViewById(button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Groups.this, screen));
			}
		});
	}

	/**
	 * Fetches params[0] into the app-private file that the SitesJsonParser classes read; the
	 * file keeps its last content when the fetch fails.
	 */
	static class FeedTask extends AsyncTask<String, Void, Void> {
		private final Context ctx;
		private final String file;

		FeedTask(Context ctx, String file) {
			// Keeps the application context rather than the activity for the file write.
			this.ctx = ctx.getApplicationContext();
			this.file = file;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Each run makes its own client; the finally block shuts down its connection manager
			// on success and failure alike.
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(new HttpGet(params[0]));
				InputStream inputStream = httpResponse.getEntity().getContent();
				// The file is opened only once the response has arrived, so a request that fails
				// before then leaves the old content; MODE_PRIVATE replaces what was there.
				try (FileOutputStream out = ctx.openFileOutput(file, Context.MODE_PRIVATE)) {
					byte[] buffer = new byte[8192];
					// Copies 8192-byte chunks until read returns -1 at end of stream.
					for (int n; (n = inputStream.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				}
			} catch (Exception e) {
				// Any failure is only printed; doInBackground still returns, so onPostExecute runs
				// and reads whatever the file holds.
				System.out.println("fetching " + file + " failed: " + e);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			// The Void result carries nothing; onPostExecute gets its data from the file.
			return null;
		}
	}
}
