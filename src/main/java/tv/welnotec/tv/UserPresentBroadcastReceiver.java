/*
 * Opens MainActivity in a new task when the user unlocks the device (ACTION_USER_PRESENT), but
 * only if the autorunapp flag in the IPTV_APP_DATA preferences is true and a network is connected.
 */
package tv.welnotec.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UserPresentBroadcastReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Boolean autorunvariable;
		// The flag defaults to true, so autorun is on until something stores false.
		autorunvariable =  context.getSharedPreferences("IPTV_APP_DATA", Context.MODE_PRIVATE).getBoolean("autorunapp", true);
		if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {				
			if(isnetworkavailable(context) && autorunvariable == true) {
				Intent myIntent = new Intent(context, MainActivity.class);
				// A receiver's context is not an activity, so the activity must be started in a
				// new task.
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(myIntent);
			}		
		} else if(intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {

		}
	}

	public boolean isnetworkavailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, so the null check
		// also covers airplane mode.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}       
}
