/*
 * Shows the client website, read from string resources and prefixed with http, in a web view under
 * a custom title bar.
 */
package tv.welnotec.tv;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the title layout is applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_about);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.mytitle);
		 WebView mywebview = (WebView) findViewById(R.id.webView1); 
         mywebview.loadUrl("http://" + getResources().getString(R.string.clientwebsiteaddress));
	}

}
