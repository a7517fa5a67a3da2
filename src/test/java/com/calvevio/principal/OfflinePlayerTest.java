/*
 * Drives Static_player under Robolectric, with every clip reported as LENGTH long, and checks the
 * splash launch, the five-row list, wrapping Next and Previous, pause, seek, playing on at a
 * clip's end and the interstitial at tick 300. Static_player.time is static and outlives an
 * activity, so clips() resets it before each test. The static helpers here are shared with
 * OnlinePlayerTest, which checks ListDisplay the same way.
 */
package com.calvevio.principal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OfflinePlayerTest {

	/**
	 * Clip length in milliseconds; seekbar progress is position times 100 over this, so 1% is 50
	 * ms and 60% is 3000 ms.
	 */
	static final int LENGTH = 5000;

	@Before
	public void clips() {
		// The device's part: every clip lasts five seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		// Starting at 1 keeps the loaded interstitial from being shown straight away;
		// listsFiveEpisodesAndPlaysTheFirst sets 0 to see it shown.
		Static_player.time = 1;
	}

	/**
	 * Runs main-looper tasks due within ms while advancing the clock; idle(0) runs only what is
	 * already due.
	 */
	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Takes the next started intent off the shadow's queue, so two calls read two starts; with
	 * none started, the null result makes this throw.
	 */
	static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Returns the child index of the single row whose background color is not 0 (transparent), or
	 * -1; a background that is not a ColorDrawable makes the cast throw. With only the third child
	 * lit it returns 2.
	 */
	static int highlighted(ListView list) {
		int row = -1;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((ColorDrawable) list.getChildAt(i).getBackground()).getColor() != 0) {
				assertEquals("one row highlighted", -1, row);
				row = i;
			}
		}
		return row;
	}

	/** Paused: the play icon and a blinking elapsed label; playing: the pause icon, no blinking. */
	static void assertPaused(boolean paused, MediaPlayer sdrPlayer, ImageView imgplay, TextView txtstarttime) {
		assertEquals(!paused, sdrPlayer.isPlaying());
		assertEquals(paused ? R.drawable.play_btn : R.drawable.pause_btn,
				shadowOf(imgplay.getDrawable()).getCreatedFromResId());
		assertEquals(paused, txtstarttime.getAnimation() != null);
	}

	/**
	 * The seek goes through the seekbar's touch listener: progress is set, an ACTION_UP is sent to
	 * that listener, and idle(0) runs what it posted.
	 */
	static void touch(SeekBar seekbar, int progress) {
		seekbar.setProgress(progress);
		shadowOf(seekbar).getOnTouchListener().onTouch(seekbar, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(0);
	}

	/**
	 * interstitial is private, so it is read by reflection; isLoaded is true after loadAd and
	 * false once show has used it.
	 */
	static boolean adLoaded(Activity activity) throws Exception {
		java.lang.reflect.Field field = activity.getClass().getDeclaredField("interstitial");
		field.setAccessible(true);
		return ((InterstitialAd) field.get(activity)).isLoaded();
	}

	private Static_player player;
	private ListView list;

	private void open() {
		// setup runs create, start and resume, so the first clip is already playing when this
		// returns.
		player = Robolectric.buildActivity(Static_player.class).setup().get();
		list = player.findViewById(R.id.mobile_list1);
	}

	private void assertPlays(int row) {
		assertEquals(DataSource.toDataSource("android.resource://com.calvevio.principal/" + Static_player.song_playlist[row]),
				shadowOf(player.sdrPlayer).getDataSource());
		assertTrue(player.sdrPlayer.isPlaying());
		// The highlight is checked after a second of looper time; the child index equals the
		// playlist row because all five rows are laid out.
		idle(1000);
		assertEquals(row, highlighted(list));
	}

	@Test
	public void launcherShowsSplashThenStaticPlayer() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		assertNull(shadowOf(splash).getNextStartedActivity());
		idle(SplashScreen.SPLASH_TIME_OUT);
		assertEquals(Static_player.class.getName(), started(splash));
		assertTrue(splash.isFinishing());

		open();
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(player.sdrPlayer.isPlaying());
		assertEquals(SplashScreen.class.getName(), started(player));
	}

	@Test
	public void listsFiveEpisodesAndPlaysTheFirst() throws Exception {
		Static_player.time = 0;
		open();
		assertEquals(5, list.getChildCount());
		assertEquals("الحلقة الأولى", ((TextView) list.getChildAt(0).findViewById(R.id.label2)).getText());
		assertEquals("00.05", player.txtendtime.getText().toString());
		assertPaused(false, player.sdrPlayer, player.imgplay, player.txtstarttime);
		assertFalse("loaded, then shown at tick 0", adLoaded(player));
		assertPlays(0);
	}

	@Test
	public void rowTapNextAndPreviousWrap() {
		open();
		// Row 4 is the last of five; Next from it wraps to 0, and Previous from 0 wraps back to 4.
		list.performItemClick(list.getChildAt(4), 4, 4);
		assertPlays(4);
		player.imgNext.performClick();
		assertPlays(0);
		player.imgPrev.performClick();
		assertPlays(4);
		list.performItemClick(list.getChildAt(0), 0, 0);
		player.imgPrev.performClick();
		assertPlays(4);
		MediaPlayer paused = player.sdrPlayer;
		player.imgplay.performClick();
		player.imgNext.performClick();
		assertEquals("the paused player is released", ShadowMediaPlayer.State.END, shadowOf(paused).getState());
	}

	@Test
	public void playPauseTicksSeekAndNextAtTheEnd() throws Exception {
		open();
		player.imgplay.performClick();
		assertPaused(true, player.sdrPlayer, player.imgplay, player.txtstarttime);
		assertEquals("توقف", ShadowToast.getTextOfLatestToast());
		int paused = player.sdrPlayer.getCurrentPosition();
		idle(3000);
		assertEquals(paused, player.sdrPlayer.getCurrentPosition());

		player.imgplay.performClick();
		assertPaused(false, player.sdrPlayer, player.imgplay, player.txtstarttime);
		idle(1000);
		assertEquals("00.01", player.txtstarttime.getText().toString());
		// With paused at 0, one second gives (0 + 1000) * 100 / 5000 = 20.
		assertEquals((paused + 1000) * 100 / LENGTH, player.seekbar.getProgress());

		// 60% of 5000 ms seeks to 3000; two more seconds reach the end, and the player moves on to
		// row 1.
		touch(player.seekbar, 60);
		assertEquals(3000, player.sdrPlayer.getCurrentPosition());
		idle(2000);
		assertPlays(1);
	}

	@Test
	public void oneTickASecondAndTheInterstitialAtTick300() throws Exception {
		open();
		assertTrue(adLoaded(player));
		player.imgNext.performClick();
		player.imgNext.performClick();
		// At 298, one tick gives 299 and the ad stays loaded; the next gives 300, where show is
		// called and isLoaded turns false.
		Static_player.time = 298;
		idle(1000);
		assertEquals(299, Static_player.time);
		assertTrue(adLoaded(player));
		idle(1000);
		assertEquals(300, Static_player.time);
		assertFalse(adLoaded(player));
	}
}
