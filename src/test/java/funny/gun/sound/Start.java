/*
 * Finds the launcher activity through the package's launch intent instead of naming it, builds it
 * with that intent under Robolectric, and prints its title followed by one numbered line per list
 * row with the row's name and the resource entry name of its picture.
 */
package funny.gun.sound;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import example.adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and prints what its screen shows: mvn -q test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		AdServer.serve(null); // the ad server can't be had here: its list is unreachable
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launch component is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println(activity.getTitle());
		ListView list = activity.findViewById(R.id.listV_main);
		for (int i = 0; i < list.getCount(); i++) {
			// Asks the adapter directly with no recycled view, so every row prints even if the
			// ListView laid out only a few.
			View row = list.getAdapter().getView(i, null, list);
			int picture = shadowOf(((ImageView) row.findViewById(R.id.photo)).getDrawable()).getCreatedFromResId();
			// Row 4, for one, prints "karabin" padded to 14 columns, then [picture: allpics].
			System.out.printf("%2d. %-14s [picture: %s]%n", i + 1, ((TextView) row.findViewById(R.id.name)).getText(),
					activity.getResources().getResourceEntryName(picture));
		}
	}
}
