/*
 * Full-screen video player: it sets the fullscreen flag, attaches a MediaController only when
 * ChannelPlayMenu.mediacontroller equals "true", then loads the "Extra" URL and starts playback at
 * once.
 */
package tv.welnotec.tv;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the "Extra" URL full screen, with playback controls when ChannelPlayMenu.mediacontroller
 * is "true".
 */
public class PlayTv extends Activity {
	VideoView vv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_play_tv);
		vv = (VideoView) findViewById(R.id.playvideo);
		// Exact, case-sensitive match; any other value leaves the view without controls.
		if (ChannelPlayMenu.mediacontroller.equals("true")) {
			vv.setMediaController(new MediaController(this));
		}
		vv.setVideoURI(Uri.parse(getIntent().getStringExtra("Extra")));
		vv.start();
	}
}
