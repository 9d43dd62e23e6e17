/*
 * Drives ListViewImagesActivity under Robolectric and checks what a user sees and hears: the list
 * rows, tap-to-play, pause and destroy, the back key, long-press tone setting, the promo alarm
 * built from the served ad list, its notification and the reboot alarm. setUp runs before each
 * test: no list is served unless a test serves one, AsyncTasks run inline, and every media source
 * gets an empty MediaInfo. A test that serves a list must do so before launch(), since the promo
 * alarm already exists when launch() returns.
 */
package funny.gun.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import example.adserver.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SoundBoardTest {
	/**
	 * Set by launch() for the running test; tests that never launch leave them null.
	 */
	private ActivityController<ListViewImagesActivity> controller;
	private ListViewImagesActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		// AdServer keeps the served text in a static field, so this clears whatever an earlier
		// test served; with null the list is unreachable.
		AdServer.serve(null);
		// Runs AsyncTask work at once on the calling thread, so the activity's background work is
		// done when setup() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Without a provider ShadowMediaPlayer rejects data sources it has no MediaInfo for, so
		// the raw sounds could not be played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo());
	}

	private void launch() {
		// setup() runs create, start, postCreate, resume and visible, so the list is filled and
		// the promo scheduled before a test looks.
		controller = Robolectric.buildActivity(ListViewImagesActivity.class).setup();
		activity = controller.get();
		list = activity.findViewById(R.id.listV_main);
	}

	private ShadowMediaPlayer tap(int position) {
		// Reaches the list's OnItemClickListener with the row as both position and id; the
		// activity's mp must then hold the player for that tap.
		list.performItemClick(null, position, position);
		return shadowOf(activity.mp);
	}

	@Test
	public void listsTheSoundsInOrderWithTheirPictures() {
		launch();
		String[] names = { "ak 47 shots", "desert eagle", "glock", "karabin", "m1", "m16", "mg_42", "minigun",
				"p90", "pump", "shotgun", "silencer", "thompson", "uzi" };
		int[] pictures = { R.drawable.ak_47, R.drawable.desert_eagle, R.drawable.glock_17, R.drawable.allpics,
				R.drawable.m1_garand, R.drawable.m_16, R.drawable.mg_42, R.drawable.minigun, R.drawable.p90_airsoft,
				R.drawable.allpics, R.drawable.short_gun, R.drawable.silencer_gun, R.drawable.thompson,
				R.drawable.uzi_submachine };
		assertEquals(names.length, list.getCount());
		for (int i = 0; i < names.length; i++) {
			// Asks the adapter directly with no recycled view, so every row is inflated even if
			// the ListView laid out only some.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
			ImageView photo = row.findViewById(R.id.photo);
			// getCreatedFromResId tells which drawable resource the ImageView was given; karabin
			// and pump both expect allpics.
			assertEquals(pictures[i], shadowOf(photo.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void aTapPlaysThatRowsSoundAndStopsTheOneBefore() {
		launch();
		// Row 2 is glock and row 13 uzi in the order checked above.
		ShadowMediaPlayer glock = tap(2);
		assertEquals(R.raw.glock, glock.getSourceResId());
		assertEquals(State.STARTED, glock.getState());
		ShadowMediaPlayer uzi = tap(13);
		assertEquals(R.raw.uzi, uzi.getSourceResId());
		assertEquals(State.STARTED, uzi.getState());
		// END means the first player was released, not merely stopped, when the second tap
		// started.
		assertEquals(State.END, glock.getState());
	}

	@Test
	public void pausingTheScreenPausesTheSoundAndDestroyingItStopsIt() {
		launch();
		ShadowMediaPlayer sound = tap(0);
		controller.pause();
		assertEquals(State.PAUSED, sound.getState());
		controller.resume();
		// After resume a tap makes a fresh player, and destroy must release that one.
		sound = tap(1);
		controller.destroy();
		assertEquals(State.END, sound.getState());
	}

	@Test
	public void theBackKeyClosesTheScreen() {
		launch();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aLongPressSetsTheSoundAsRingtoneMessageOrAlarmTone() throws Exception {
		launch();
		// All three arrays are indexed by the dialog choice: 0 ringtone, 1 notification, 2 alarm;
		// types is the word the toast starts with.
		String[] defaults = { Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT };
		String[] flags = { Media.IS_RINGTONE, Media.IS_NOTIFICATION, Media.IS_ALARM };
		String[] types = { "Ring", "Notification", "Alarm" };
		// The tone is expected as a file named after the sound in the ringtones folder of external
		// storage.
		File file = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/glock.mp3");
		for (int choice = 0; choice < 3; choice++) {
			// Each round long-presses the glock row again and picks the next dialog item.
			list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
			List<InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
			// Insert statements pile up over the rounds, so only the newest belongs to this
			// choice.
			InsertStatement insert = inserts.get(inserts.size() - 1);
			// The shadow resolver numbers inserted rows 1, 2, 3 in turn, so choice 0 expects the
			// ringtone setting to be the inserted URI with id 1, choice 2 the alarm setting with
			// id 3.
			assertEquals(ContentUris.withAppendedId(insert.getUri(), choice + 1).toString(),
					Settings.System.getString(activity.getContentResolver(), defaults[choice]));
			ContentValues row = insert.getContentValues();
			assertEquals("glock", row.getAsString(Media.TITLE));
			assertEquals(file.getAbsolutePath(), row.getAsString(Media.DATA));
			for (int flag = 0; flag < 3; flag++)
				assertEquals(flag == choice, row.getAsBoolean(flags[flag]));
			// Choice 2 expects "AlarmTone set to glock", with no space after the type.
			assertEquals(types[choice] + "Tone set to glock", ShadowToast.getTextOfLatestToast());
		}
		// After all three rounds the file must hold exactly the bytes of the raw glock sound.
		byte[] sound = activity.getResources().openRawResource(R.raw.glock).readAllBytes();
		assertArrayEquals(sound, Files.readAllBytes(file.toPath()));
	}

	/**
	 * Fallback promo in the order url, title, description, package; the description bears the
	 * "(Gun Sounds) " prefix that served descriptions also get.
	 */
	private static final String[] BUILT_IN = { "market://details?id=com.todo.gtask", "Google Task",
			"(Gun Sounds) Tasks To Do List", "com.todo.gtask" };

	/**
	 * Two-digit hour of day shifted by later and wrapped at midnight: at 23h, hour(1) gives "00".
	 */
	private static String hour(int later) {
		return String.format("%02d", (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + later) % 24);
	}

	/**
	 * One line of the served list: five key=value pairs run together, each key ending in the hour,
	 * so entry("07", ...) starts "appurl07="; timer is in milliseconds.
	 */
	private static String entry(String hour, String url, String title, String desc, String pkg, long timer) {
		return "appurl" + hour + "=" + url + "apptitle" + hour + "=" + title + "appdesc" + hour + "=" + desc
				+ "apppackage" + hour + "=" + pkg + "apptimer" + hour + "=" + timer + "\n";
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
	}

	/** the alarm for OnAlarmReceiver that carries a promo, or the one that carries none */
	private static ScheduledAlarm alarm(boolean promo) {
		// Tells the alarms apart by the target class of the saved intent and by whether it carries
		// a url extra; null when none matches.
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (OnAlarmReceiver.class.getName().equals(intent.getComponent().getClassName())
					&& intent.hasExtra("url") == promo)
				return alarm;
		}
		return null;
	}

	private static void assertPromo(long timer, String... promo) {
		// Read after the alarm was set, hence the one-second tolerance on the trigger time.
		long now = System.currentTimeMillis();
		ScheduledAlarm alarm = alarm(true);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		// promo must give its values in this order, as BUILT_IN does.
		String[] extras = { "url", "title", "description", "packagename" };
		for (int i = 0; i < extras.length; i++)
			assertEquals(promo[i], intent.getStringExtra(extras[i]));
		assertEquals(now + timer, alarm.triggerAtTime, 1000);
	}

	@Test
	public void theBuiltInPromoIsScheduledWhenTheListCantBeRead() {
		launch();
		// setUp serves nothing, so the read fails and the built-in promo is due 60000 ms after
		// launch.
		assertPromo(60000, BUILT_IN);
	}

	@Test
	public void theServedEntryOfTheCurrentHourIsScheduled() {
		// Only the current hour's entry counts: the one keyed an hour later comes first, with a 1
		// ms timer, and must be passed over.
		AdServer.serve(entry(hour(1), "market://details?id=other", "Other", "Not now", "com.other", 1)
				+ entry(hour(0), "market://details?id=com.space.game", "Space Game", "Fly", "com.space.game", 5000));
		launch();
		assertPromo(5000, "market://details?id=com.space.game", "Space Game", "(Gun Sounds) Fly", "com.space.game");
	}

	@Test
	public void aServedEntryForThisAppGivesTheBuiltInPromo() {
		// An entry for this app's own package yields the built-in promo, with 60000 ms rather than
		// the served 5000.
		AdServer.serve(entry(hour(0), "market://details?id=funny.gun.sound", "Us", "Again", "funny.gun.sound", 5000));
		launch();
		assertPromo(60000, BUILT_IN);
	}

	@Test
	public void thePromoAlarmPostsANotificationThatOpensItsUrl() {
		launch();
		alarms().fireAlarm(alarm(true));
		// Firing only sends the broadcast; idling the main looper lets the receiver run and post.
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals(BUILT_IN[1], notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(BUILT_IN[2], notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, opens.getAction());
		assertEquals(BUILT_IN[0], opens.getDataString());
	}

	@Test
	public void noNotificationForAnInstalledPackageOrAnAlarmWithoutPromo() {
		launch();
		PackageInfo installed = new PackageInfo();
		installed.packageName = BUILT_IN[3];
		// With the promo's package installed the promo alarm posts nothing, and the alarm without
		// a url extra posts nothing either.
		shadowOf(activity.getPackageManager()).installPackage(installed);
		alarms().fireAlarm(alarm(true));
		alarms().fireAlarm(alarm(false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(activity.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void aRebootSetsTheAlarmAgain90MinutesAhead() {
		// No launch here: the boot broadcast alone must set the promo-less OnAlarmReceiver alarm
		// 90 minutes ahead.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(System.currentTimeMillis() + 90 * 60 * 1000, alarm(false).triggerAtTime, 1000);
	}
}
