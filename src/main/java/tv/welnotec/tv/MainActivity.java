package tv.welnotec.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The start: reads the server's host and the device id, loads the channel lists once and opens
 * Groups.
 */
public class MainActivity extends Activity {
	static String clienturl;
	static String macaddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clienturl = getResources().getString(R.string.clienturl);
		macaddress = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		if (Parser.allchannellist.isEmpty()) {
			Parser.parser(macaddress, "");
		}
		startActivity(new Intent(this, Groups.class));
		finish();
	}
}
