/*
 * On any broadcast it receives, starts MainActivity unless the stored autorunapp preference is
 * false; an unset preference counts as true.
 */
package tv.welnotec.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReciever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	Boolean autorunvariable = context.getSharedPreferences("IPTV_APP_DATA", Context.MODE_PRIVATE).getBoolean("autorunapp",true);
	if(autorunvariable==true){
		Intent myIntent = new Intent(context, MainActivity.class);
		// Needed because a receiver's context is not an activity.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(myIntent);
	  }
	}
	}
