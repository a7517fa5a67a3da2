package com.calvevio.principal;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app with Robolectric as its host, as a phone would: the launcher activity that the
 * manifest names, then each activity that the app starts, printing each screen. -Dtaps="..." lists
 * taps, each a view's id name (passerEnligne, nextBtn1, ...) or a row of the screen's list by its
 * number (from 1). Not a test: run it by name, as README.md says.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	private Activity screen;

	@Test
	public void start() throws Exception {
		// The device's part: every clip lasts three minutes and five seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
		Context context = RuntimeEnvironment.getApplication();
		show(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		settle();
		for (String tap : System.getProperty("taps", "").trim().split("[\\s,]+")) {
			if (tap.isEmpty()) {
				continue;
			}
			System.out.println("> tap " + tap);
			if (tap.matches("\\d+")) {
				ListView list = list(screen.findViewById(android.R.id.content));
				int row = Integer.parseInt(tap) - 1;
				list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
			} else {
				screen.findViewById(screen.getResources().getIdentifier(tap, "id", screen.getPackageName())).performClick();
			}
			settle();
		}
	}

	private void show(Intent intent) throws Exception {
		screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		print();
	}

	/** Three seconds of the app's time, while downloads finish and started activities open. */
	private void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				show(next);
				i = 0;
			}
		}
		print();
	}

	private ListView list(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = list(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	private void print() {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.findViewById(android.R.id.content));
		if (screen instanceof Static_player) {
			Static_player player = (Static_player) screen;
			int clip = Static_player.song_playlist[player.actuelPosition % Static_player.song_playlist.length];
			System.out.println("  player: raw/" + screen.getResources().getResourceEntryName(clip) + (player.sdrPlayer.isPlaying() ? ", playing" : ", not playing"));
		} else if (screen instanceof ListDisplay && ((ListDisplay) screen).myUri != null) {
			ListDisplay player = (ListDisplay) screen;
			System.out.println("  player: " + player.myUri + (player.sdrPlayer.isPlaying() ? ", playing" : ", not playing"));
		}
	}

	private void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? screen.getResources().getResourceEntryName(view.getId()) + ": " : "";
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				boolean lit = row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() != 0;
				// Each row of this app's lists is a single TextView.
				System.out.println("  " + (list.getFirstVisiblePosition() + i + 1) + ". " + ((TextView) row).getText() + (lit ? "   <- highlighted" : ""));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView) {
			System.out.println("  " + id + ((TextView) view).getText());
		} else if (view instanceof ProgressBar) {
			ProgressBar bar = (ProgressBar) view;
			System.out.println("  " + id + (bar.isIndeterminate() ? "loading..." : bar.getProgress() + "%"));
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			System.out.println("  " + id + screen.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
		}
	}
}
