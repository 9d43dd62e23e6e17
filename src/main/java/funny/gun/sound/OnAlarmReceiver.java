/*
 * Turns alarm broadcasts that carry promo extras into a status-bar notification that opens the
 * given URL. onReceive filters on the packagename extra, and createNotification skips packages
 * that isPackageAvailable finds installed. It posts under the fixed id 1111 and plays the default
 * notification sound.
 */
package funny.gun.sound;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class OnAlarmReceiver extends BroadcastReceiver  {

	@Override
	  public void onReceive(Context context, Intent intent)  {
	    // The extra-less 90-minute alarms from BootReceiver and onCreate fail this check and are
	    // ignored.
	    if (intent.hasExtra("packagename"))
	    	createNotification(context,intent);
	  }

	  public void createNotification(Context context,Intent i) {
	    NotificationManager notificationManager = (NotificationManager) context
	      .getSystemService(Context.NOTIFICATION_SERVICE);

	    String pkgName = i.getStringExtra("packagename").trim();

	    // A notification is posted only when the named package is not installed; otherwise the
	    // method ends without doing anything.
	    if (!isPackageAvailable(context,pkgName))
	    {

	      Notification notification = new Notification(R.drawable.icon, i
	        .getStringExtra("title"), System.currentTimeMillis());
	      // Auto-cancel removes the notification once the user taps it.
	      notification.flags |= Notification.FLAG_AUTO_CANCEL;

	      Intent inten = new Intent(android.content.Intent.ACTION_VIEW, 
	    	        Uri.parse(i.getStringExtra("url")));
	      PendingIntent pendingIntent = PendingIntent.getActivity(context, 1111,
	        inten, PendingIntent.FLAG_UPDATE_CURRENT);

	      notification.setLatestEventInfo(context, 
	    		  i.getStringExtra("title"), i.getStringExtra("description"),
	        pendingIntent);

	      notification.number = 0;
	      // The fixed id 1111 makes each new notification replace the previous one instead of
	      // stacking.
	      notificationManager.notify(1111, notification);
	      // Any failure while playing the sound is swallowed, after the notification is already
	      // posted.
	      try {
              Uri notifySound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
              Ringtone r = RingtoneManager.getRingtone(context, notifySound);
              r.play();
              } catch (Exception e){}

	    }
	    }
	  /**
	   * Returns true unless getPackageInfo throws NameNotFoundException, so any package the device
	   * knows about counts as available.
	   */
	  public static boolean isPackageAvailable(Context context,String packagename)
	  {
	     boolean avaialable = true;

	     try {   
	        context.getPackageManager().getPackageInfo(packagename, 0);
	     } catch (PackageManager.NameNotFoundException e) {
	        avaialable = false;
	     }

	     return avaialable;
	  }
	}
