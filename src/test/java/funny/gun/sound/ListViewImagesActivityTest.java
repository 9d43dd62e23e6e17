package funny.gun.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import example.adserver.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ListViewImagesActivityTest {
	private ActivityController<ListViewImagesActivity> controller;
	private ListViewImagesActivity activity;
	private ListView list;

	@Before
	public void unreachableAdServer() {
		AdServer.serve(null);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo());
	}

	private ShadowMediaPlayer tap(int position) {
		list.performItemClick(null, position, position);
		return shadowOf(activity.mp);
	}

	private void launch() {
		controller = Robolectric.buildActivity(ListViewImagesActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.listV_main);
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
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
			ImageView photo = (ImageView) row.findViewById(R.id.photo);
			assertEquals(pictures[i], shadowOf(photo.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void aTapPlaysThatRowsSoundAndStopsTheOneBefore() {
		launch();
		ShadowMediaPlayer glock = tap(2);
		assertEquals(R.raw.glock, glock.getSourceResId());
		assertEquals(State.STARTED, glock.getState());
		ShadowMediaPlayer uzi = tap(13);
		assertEquals(R.raw.uzi, uzi.getSourceResId());
		assertEquals(State.STARTED, uzi.getState());
		assertEquals(State.STOPPED, glock.getState());
	}

	@Test
	public void pausingTheScreenPausesTheSoundAndDestroyingItStopsIt() {
		launch();
		ShadowMediaPlayer sound = tap(0);
		controller.pause();
		assertEquals(State.PAUSED, sound.getState());
		controller.resume();
		sound = tap(1);
		controller.destroy();
		assertEquals(State.STOPPED, sound.getState());
	}

	@Test
	public void theBackKeyClosesTheScreen() {
		launch();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
