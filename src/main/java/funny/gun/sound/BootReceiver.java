/*
 * On every broadcast it receives, it creates an AdController and loads its icon. It then schedules
 * a single wake-up alarm 90 minutes ahead that broadcasts an intent with no extras to
 * OnAlarmReceiver.
 */
package funny.gun.sound;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pad.android.xappad.AdController;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AdController mycontroller=new AdController(context, "APP_ID_PLACEHOLDER");

		
		mycontroller.loadIcon();
		
		AlarmManager mgr=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		try { 	
			Intent i=new Intent(context, OnAlarmReceiver.class);		
			PendingIntent pi=PendingIntent.getBroadcast(context, 0, i, 0);
			// 90 * 60 * 1000 = 5,400,000 ms, which fits in an int before it is added to the long
			// clock value.
			long time = 90 * 60 * 1000;
			mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pi);		
		} catch (Exception e) {
		}
		

	}
}
