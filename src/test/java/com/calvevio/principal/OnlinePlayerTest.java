/*
 * Checks the online path under Robolectric: Static_player going online, MainActivity opening a
 * year, and ListDisplay downloading that year's song list over HTTP, showing it, keeping it for a
 * later screen and playing it. Each test serves a folder through MusicHost on a free local port
 * and points the JVM's HTTP proxy at it, so every URL the app asks for is answered from that
 * folder by its path. ListDisplay's static mesChansons and time outlive an activity, so setUp
 * resets them; tearDown stops the server and drops the proxy.
 */
package com.calvevio.principal;

import static com.calvevio.principal.OfflinePlayerTest.highlighted;
import static com.calvevio.principal.OfflinePlayerTest.assertPaused;
import static com.calvevio.principal.OfflinePlayerTest.idle;
import static com.calvevio.principal.OfflinePlayerTest.started;
import static com.calvevio.principal.OfflinePlayerTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import musichost.MusicHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OnlinePlayerTest {

	/**
	 * Where the served 2013 album's songs sit; row n plays file n + 1 with the .mp3 ending, so row
	 * 0 is 1.mp3.
	 */
	static final String ALBUM = "http://www.music-host.example/000001/azert123/Streaming/music/albums/2013/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer host;
	private ActivityController<ListDisplay> controller;
	private ListDisplay player;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(OfflinePlayerTest.LENGTH, 0));
		ListDisplay.mesChansons.clear();
		ListDisplay.time = 1;
		// A path relative to the working directory, so the tests run from the project root.
		serve(Paths.get("stubs/host/www"));
	}

	@After
	public void tearDown() {
		host.stop(0);
		// Cleared so the proxy setting does not reach later tests in the same JVM once the server
		// is gone.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Port 0 lets the system pick a free port, read back from the server's address; an earlier
	 * server is stopped first, so only one answers.
	 */
	private void serve(Path files) throws Exception {
		if (host != null) {
			host.stop(0);
		}
		host = MusicHost.start(0, files);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(host.getAddress().getPort()));
	}

	/**
	 * Returns once the activity is resumed, before the download's result is delivered; open also
	 * waits for that.
	 */
	private void start(String dossier, String year) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListDisplay.class)
				.putExtra("dossier", dossier).putExtra("year", year);
		controller = Robolectric.buildActivity(ListDisplay.class, intent).setup();
		player = controller.get();
		list = player.findViewById(R.id.mobile_list);
	}

	private void open(String dossier, String year) throws Exception {
		start(dossier, year);
		downloaded();
	}

	private void downloaded() throws Exception {
		// The download runs on AsyncTask's serial executor: once a later task has run there, its
		// result waits on the main looper.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// Delivers the result waiting on the main looper, which fills the list and starts the
		// first song.
		idle(0);
	}

	/**
	 * Also asserts that the loading panel and the list are never up together: the list is GONE
	 * exactly when the panel is VISIBLE.
	 */
	private boolean loading() {
		boolean loading = player.findViewById(R.id.loadingPanel1).getVisibility() == View.VISIBLE;
		assertEquals(loading ? View.GONE : View.VISIBLE, list.getVisibility());
		return loading;
	}

	private String titre(int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.label)).getText().toString();
	}

	private void assertPlays(String url) {
		assertEquals(DataSource.toDataSource(url), shadowOf(player.sdrPlayer).getDataSource());
		assertTrue(player.sdrPlayer.isPlaying());
	}

	private void assertPlays(int row) {
		assertPlays(ALBUM + (row + 1) + ".mp3");
		idle(1000);
		assertEquals(row, highlighted(list));
	}

	@Test
	public void goOnlineStopsPlaybackAndAYearOpensItsAlbum() {
		Static_player offline = Robolectric.buildActivity(Static_player.class).setup().get();
		// Going online stops playback within a second and starts MainActivity.
		offline.imgEnligne.performClick();
		idle(1000);
		assertFalse(offline.sdrPlayer.isPlaying());
		// With EMULATE, a call the player's state forbids is treated as on a device, with an
		// error, instead of being ignored, so the play tap must find a state where starting is
		// allowed.
		shadowOf(offline.sdrPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		offline.imgplay.performClick();
		assertTrue("back from the albums, play plays on", offline.sdrPlayer.isPlaying());
		Intent online = shadowOf(offline).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), online.getComponent().getClassName());
		MainActivity albums = Robolectric.buildActivity(MainActivity.class, online).setup().get();
		ListView years = albums.findViewById(R.id.albums);
		// Three years are listed; row 1 is 2013, sent with dossier albums.
		assertEquals(3, years.getChildCount());
		years.performItemClick(years.getChildAt(1), 1, 1);
		Intent intent = shadowOf(albums).getNextStartedActivity();
		assertEquals(ListDisplay.class.getName(), intent.getComponent().getClassName());
		assertEquals("albums", intent.getStringExtra("dossier"));
		assertEquals("2013", intent.getStringExtra("year"));
	}

	@Test
	public void downloadsTheAlbumPlaysTheFirstSongAndKeepsItByFolderAndYear() throws Exception {
		start("albums", "2013");
		// The screen is destroyed before the download's result arrives, and that result is
		// delivered to it afterwards.
		controller.pause().stop().destroy();
		downloaded();
		assertEquals("a screen left while loading plays nothing", ShadowMediaPlayer.State.END, shadowOf(player.sdrPlayer).getState());

		open("albums", "2013");
		assertFalse(loading());
		assertEquals(3, list.getChildCount());
		assertEquals("الأغنية الأولى 2013", titre(0));
		assertPlays(0);

		// With the server stopped, this open can only fill from what the first download kept.
		host.stop(0);
		open("albums", "2013");
		assertFalse("shown from the cache, with no download", loading());
		assertPlays(0);
		// Another dossier with the same year is fetched anew, and with no server it stays loading.
		open("singles", "2013");
		assertTrue("another folder's year is not in the cache", loading());
	}

	@Test
	public void aYearTheHostLacksLeavesTheLoadingPanelUp() throws Exception {
		// The server answers 404 for a year it lacks, so no songs are kept and the panel stays up.
		open("albums", "1999");
		// A focus loss with no song loaded must not throw.
		player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertTrue(loading());
		assertTrue(ListDisplay.mesChansons.isEmpty());
	}

	@Test
	public void aSongNeedsATitreAndAUrlInEitherOrder() throws Exception {
		// The path the app requests for dossier rules; the file name is the year, here x.
		Path album = folder.getRoot().toPath().resolve("000001/azert123/Streaming/music/rules");
		Files.createDirectories(album);
		// Song A has an extra duree element, B gives url before titre, and C has no url, so only A
		// and B become rows.
		Files.write(album.resolve("x.xml"), ("<chansons>"
				+ "<chanson><titre>A</titre><duree>3</duree><url>http://h/a.mp3</url></chanson>"
				+ "<chanson><url>http://h/b.mp3</url><titre>B</titre></chanson>"
				+ "<chanson><titre>C</titre></chanson></chansons>").getBytes("UTF-8"));
		serve(folder.getRoot().toPath());
		open("rules", "x");
		assertEquals(2, list.getChildCount());
		assertEquals("A", titre(0));
		assertEquals("B", titre(1));
		assertPlays("http://h/a.mp3");
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertPlays("http://h/b.mp3");
	}

	@Test
	public void rowTapNextPreviousAndRandom() throws Exception {
		open("albums", "2013");
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertPlays(2);
		player.imgNext.performClick();
		assertPlays(0);
		player.imgPrev.performClick();
		assertPlays(2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		player.imgPrev.performClick();
		assertPlays(2);
		// Random picks some row; whichever it is must play and be highlighted.
		player.imgAleatoir.performClick();
		assertPlays(player.actuelPosition);
		// Loading 2.mp3, row 1, now fails with an IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(ALBUM + "2.mp3"), new IOException("no network"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle(1000);
		assertEquals("a song that fails to load is not played, nor skipped", 1, player.actuelPosition);
		assertFalse(player.sdrPlayer.isPlaying());
		// Next still steps from row 1 to row 2.
		player.imgNext.performClick();
		assertPlays(2);
	}

	@Test
	public void playPauseTicksSeekAndNextAtTheEnd() throws Exception {
		open("albums", "2013");
		player.imgplay.performClick();
		assertPaused(true, player.sdrPlayer, player.imgplay, player.txtstarttime);
		player.imgplay.performClick();
		assertPaused(false, player.sdrPlayer, player.imgplay, player.txtstarttime);
		int time = ListDisplay.time;
		idle(1000);
		assertEquals(time + 1, ListDisplay.time);
		assertEquals("00.01", player.txtstarttime.getText().toString());

		touch(player.seekbar, 60);
		// 60% of 5000 ms is 3000 ms, and progress reads 60 straight after the seek; two more
		// seconds end the song and row 1 plays.
		assertEquals(3000, player.sdrPlayer.getCurrentPosition());
		assertEquals(60, player.seekbar.getProgress());
		idle(2000);
		assertPlays(1);
	}

	@Test
	public void audioFocusPausesResumesAndDucks() throws Exception {
		open("albums", "2013");
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		// The listener ListDisplay passed with its focus request, called directly for each change.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertPaused(true, player.sdrPlayer, player.imgplay, player.txtstarttime);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertPaused(false, player.sdrPlayer, player.imgplay, player.txtstarttime);
		// A transient loss pauses; a duckable loss keeps playing at volume 0.1, and the next gain
		// restores 1.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(player.sdrPlayer.isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertTrue(player.sdrPlayer.isPlaying());
		assertEquals(0.1f, shadowOf(player.sdrPlayer).getLeftVolume(), 0f);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1f, shadowOf(player.sdrPlayer).getLeftVolume(), 0f);
	}

	@Test
	public void homeOpensTheOfflinePlayerAndBackTheAlbums() throws Exception {
		// Destroyed while playing, as on a rotation.
		open("albums", "2013");
		// Destroying the screen while playing must release the player, give back audio focus with
		// the activity as listener and stop the per-second tick, as time stays put for two
		// seconds.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.sdrPlayer).getState());
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(player, shadowOf(audio).getLastAbandonedAudioFocusListener());
		int time = ListDisplay.time;
		idle(2000);
		assertEquals(time, ListDisplay.time);

		open("albums", "2013");
		// Home stops the song, starts Static_player and finishes this screen; Back below instead
		// starts MainActivity.
		player.imgHome.performClick();
		assertFalse(player.sdrPlayer.isPlaying());
		assertEquals(Static_player.class.getName(), started(player));
		assertTrue(player.isFinishing());
		open("albums", "2013");
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), started(player));
		assertTrue(player.isFinishing());
	}
}
