/*
 * Lists channel names full screen with a VideoView preview. Moving the selection plays the
 * matching stream in the VideoView, and clicking an entry opens PlayTv with that stream. The
 * Parser name, URL and id lists are all read by the same position, so they must line up entry for
 * entry. The current position i is written to the IPTV_APP_DATA preferences on every selection,
 * click and back press. Back leads to Groups or to ChannelPlayMenu, depending on the stored
 * onstart value.
 */
package tv.welnotec.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

public class ChannelList extends Activity {
ListView lv;
VideoView vv;
TextView cn;
ImageView loadingim;
ImageView loadingfailed;
String playmode="auto";
String lasturlmanual="";
String lasturlofvod="";
String macAddress="";
String url="";
String imageurl="";
/**
 * Copied from the onstart preference; decides where Back goes.
 */
String startmode="false";
/**
 * Position of the last selected or clicked entry; persisted by storeposition.
 */
int i = 0;
int init = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_channel_list);
		// Initial list position from the launching intent, or 1 when the extra is absent.
		init = getIntent().getIntExtra("pos", 1);
		lv=(ListView) findViewById(R.id.listView1);
		vv=(VideoView) findViewById(R.id.videoView1);
		cn=(TextView) findViewById(R.id.channelname);
		loadingim = (ImageView) findViewById(R.id.loadingpreview);
		loadingim.setVisibility(View.VISIBLE);
		loadingfailed = (ImageView) findViewById(R.id.error);
		loadingfailed.setVisibility(View.INVISIBLE);
		SharedPreferences storestart=getSharedPreferences("IPTV_APP_DATA", Context.MODE_PRIVATE);
		startmode=storestart.getString("onstart", "");
		// Holds ANDROID_ID; sent as the mac parameter of the channel feed URL.
		macAddress= Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, Parser.channelnamelist); 
		    lv.setAdapter(adapter);
		    lv.setSelection(init);
		    cn.setText("");
		    
		     // A click saves the position and hands the stream URL to PlayTv with pos 0.
		     lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		     @Override
		     public void onItemClick(AdapterView<?> parent, final View view,
		     int position, long id) {
		      i = position;
		      url=Parser.allchannellist.get(position);
		      storeposition();
		     Intent playchannel = new Intent(ChannelList.this, PlayTv.class);
		     playchannel.putExtra("Extra", url);
		     playchannel.putExtra("pos", 0);
		     startActivity(playchannel);

		
		     }
		});
		     // Fires when focus moves, for example with a remote's arrow keys, so each highlighted
		     // channel is previewed at once.
		     lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		    	  
		         @Override
		         public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		        	 // Clears the error image left by a failed earlier preview before the new
		        	 // stream is tried.
		        	 loadingfailed.setVisibility(View.INVISIBLE);
		      		i = position;
		      		storeposition();
		      		url=Parser.allchannellist.get(position);
		        	 Uri vidUri = Uri.parse(url);
		             vv.setVideoURI(vidUri); 
		        	 vv.start();
		        	 cn.setText(Parser.channelnamelist.get(position));
		      		
		         }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {
                	loadingfailed.setVisibility(View.INVISIBLE);
                	cn.setText("");
                }

		     });
		     
		     
			// Returning true marks the error as handled, so VideoView shows no default error
			// dialog and the error image is shown instead.
			vv.setOnErrorListener(new OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
	               loadingim.setVisibility(View.INVISIBLE);
	               loadingfailed.setVisibility(View.VISIBLE);
					return true;
				}
			});
			
		    // Hides the loading image once a stream is ready; the image is made visible only in
		    // onCreate, so it does not return when another channel is selected.
		    vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		    	    public void onPrepared(MediaPlayer mediaPlayer) {
		    	    	loadingim.setVisibility(View.INVISIBLE);
		    	    }
		    	});
		}

	/**
	 * commit writes synchronously, so the position is saved before another activity starts.
	 */
	private void storeposition(){
		SharedPreferences storepos=getSharedPreferences("IPTV_APP_DATA", Context.MODE_PRIVATE);
		Editor storeeditor=storepos.edit();
		storeeditor.putInt("storepos", i);
		storeeditor.commit();
	}
	
	/**
	 * keyback starts the next screen before super finishes this activity.
	 */
	@Override
	  public void onBackPressed() {
	    keyback();
	    super.onBackPressed();
	}
	
	
	private void keyback(){
		storeposition();
		vv.stopPlayback();
		 // An unset onstart reads as the empty string, which fails this check and leads to the
		 // channel menu.
		 if(startmode.contains("true") ){
		    gotogroups();
		 }  else{
		    gotovodlist();
		}
	}
	
	
	private void gotogroups(){
		Intent groupintent=new Intent(this,Groups.class);
		startActivity(groupintent);
	}
	private  void gotovodlist(){
		 SharedPreferences newpref = getSharedPreferences("IPTV_APP_DATA",Context.MODE_PRIVATE);
		    Editor editor = newpref.edit();
		    editor.putInt("myidpos",i);
		    editor.commit();
		    
		    playmode = getSharedPreferences("IPTV_APP_DATA", Context.MODE_PRIVATE).getString("playmode","auto");
		    lasturlmanual = getSharedPreferences("IPTV_APP_DATA", Context.MODE_PRIVATE).getString("lasturlmanual", "");
		    // The channel id at the same position as the selected name; i must be within the range
		    // of channelidlist.
		    String ChannelId=Parser.channelidlist.get(i);
		    if(playmode.contains("auto")){
		    String clienturl=getResources().getString(R.string.clienturl);
		    lasturlofvod  = "http://"+ clienturl +"/feeds/iptv.php?action=getchannel&id=" + ChannelId + "&mac=" + macAddress ;
		    }else{
		        lasturlofvod  = lasturlmanual;	
		    }
		     Intent vodintent = new Intent(this, ChannelPlayMenu.class);
		     vodintent.putExtra("Extra", lasturlofvod);
		     startActivity(vodintent);
	}
	

}
