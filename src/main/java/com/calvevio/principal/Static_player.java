/*
 * Plays a fixed five-track playlist of raw audio resources, with play/pause, next, previous, a
 * tappable list and a seek bar, alongside banner and interstitial ads. onCreate builds the list
 * and controls, then startPlaying creates a MediaPlayer for the current index and starts it.
 * primarySeekBarProgressUpdater then reposts itself once a second while the player is playing.
 * Each tick moves the seek bar and elapsed time, and it advances to the next track near the end.
 * actuelPosition is the shared index that every control changes before calling startPlaying.
 */
package com.calvevio.principal;

import adapters.ListAdapterStatic;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import entities.ItemOfList;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Static_player extends Activity {

	MediaPlayer sdrPlayer;
	private InterstitialAd interstitial;
	/**
	 * Next and auto-advance can push this past the list size; every reader reduces it modulo
	 * mesvaleures.size(), so 5 plays track 0.
	 */
	int actuelPosition = 0;
	private final Handler handler = new Handler();

	/**
	 * Set by startPlaying and by the play button; both the seek bar touch handler and the progress
	 * tick divide by it.
	 */
	private int mediaFileLengthInMilliseconds;
	
	ImageView imgplay, imgNext, imgPrev, imgEnligne;
	TextView txtstarttime, txtendtime;
	SeekBar seekbar;
	private int selectionColor;
	private boolean aleatoir;
	View selectedView;
	ListView listView;
	ListAdapterStatic adapter;
	/**
	 * Index i here plays the list row i of mesvaleures; both hold five entries.
	 */
	public static int[] song_playlist = { R.raw.a, R.raw.b, R.raw.c, R.raw.d,
			R.raw.e };
	private List<ItemOfList> mesvaleures = new ArrayList<ItemOfList>();

	public void displayInterstitial() {
		// If Ads are loaded, show Interstitial else show nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_static_player);

		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// Create ad request.
		AdRequest adRequest1 = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest1);
		selectionColor = Color.parseColor("#B97CAC");
		ActionBar mActionBar = getActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#340421")));
		txtstarttime = (TextView) findViewById(R.id.xstarttimer1);
		txtendtime = (TextView) findViewById(R.id.xendtimer1);
		seekbar = (SeekBar) findViewById(R.id.seekBar21);
		imgplay = (ImageView) findViewById(R.id.imgbtnplypause1);
		imgNext = (ImageView) findViewById(R.id.nextBtn1);
		imgPrev = (ImageView) findViewById(R.id.prevBtn1);
		imgEnligne = (ImageView) findViewById(R.id.passerEnligne);

		// Row order must match song_playlist, since the same index selects both the row and the
		// resource.
		mesvaleures.add(new ItemOfList("الحلقة الأولى"));
		mesvaleures.add(new ItemOfList("الحلقة التانية"));
		mesvaleures.add(new ItemOfList("الحلقة الثالثة"));
		mesvaleures.add(new ItemOfList("الحلقة الرابعة"));
		mesvaleures.add(new ItemOfList("الحلقة الخامسة"));

		// Gives startPlaying a player to check and release on its first call.
		sdrPlayer = new MediaPlayer();
		play();
		listView = (ListView) findViewById(R.id.mobile_list1);

		adapter = new ListAdapterStatic(Static_player.this,
				R.layout.activity_static_player, mesvaleures);

		listView.setAdapter(adapter);

	
		// Runs after setAdapter because startPlaying recolours rows through getViewByPosition,
		// which needs the adapter.
		startPlaying();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
			
				selectedView = getViewByPosition(position, listView);
				selectedView.setBackgroundColor(selectionColor);
				actuelPosition = position;
				startPlaying();
			}
		});

		seekbar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				if (sdrPlayer.isPlaying()) {
					SeekBar sb = (SeekBar) view;
					// Treats progress as a 0–100 percentage: for a 185000 ms track at progress 40,
					// 1850 * 40 = 74000 ms.
					int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100)
							* sb.getProgress();
					sdrPlayer.seekTo(playPositionInMillisecconds);
				}
				return false;
			}
		});

		sdrPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// The seek bar's secondary bar shows the buffering percent.
				seekbar.setSecondaryProgress(percent);

			}
		});
		
		imgNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// No wrap here; the modulo in startPlaying maps 5 back to track 0.
				actuelPosition++;
				startPlaying();
			}
		});

		imgPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Going back from the first track wraps to the last, index 4.
				if (actuelPosition == 0) {
					actuelPosition = mesvaleures.size() - 1;
				} else {
					actuelPosition--;
				}
				startPlaying();
			}
		});
		imgEnligne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Static_player.this,MainActivity.class);
				// Pauses rather than releases, so the player keeps its position.
				sdrPlayer.pause();
				startActivity(intent);
			}
		});
	}
	public void play() {
		imgplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// For 185000 ms: seconds 185 % 60 = 5, minutes 3, shown as "03.05".
				mediaFileLengthInMilliseconds = sdrPlayer.getDuration();
				int seconds = (mediaFileLengthInMilliseconds / 1000) % 60;
				int minutes = (mediaFileLengthInMilliseconds / 60000) % 60;

				String time1 = "0" + minutes + "." + pad(seconds);
				txtendtime.setText(time1);
				if (!sdrPlayer.isPlaying()) {
					sdrPlayer.start();

					imgplay.setImageResource(R.drawable.pause_btn);
					Toast.makeText(getBaseContext(), "تشغيل", Toast.LENGTH_SHORT)
							.show();
					txtstarttime.clearAnimation();
				} else {// si il joue et q'on clique sur pause

					sdrPlayer.pause();

					// The elapsed time blinks from transparent to opaque every 100 ms while
					// paused, and the blinking stops when playback resumes.
					Animation anim = new AlphaAnimation(0.0f, 1.0f);
					anim.setDuration(100); // You can manage the time of the
											// blink with this parameter
					anim.setStartOffset(20);
					anim.setRepeatCount(Animation.INFINITE);
					txtstarttime.startAnimation(anim);

					imgplay.setImageResource(R.drawable.play_btn);
					Toast.makeText(getBaseContext(), "توقف", Toast.LENGTH_SHORT)
							.show();
				}

				// After a pause isPlaying is false, so no new tick is posted and the loop stops;
				// after a start it begins again.
				primarySeekBarProgressUpdater();
			}
		});
	}

	/**
	 * Sets progress as position over duration, so 92500 of 185000 ms gives 50. It shows the
	 * interstitial when the static time counter is 0 or a multiple of 300, about every 300
	 * one-second ticks.
	 */
	private void primarySeekBarProgressUpdater() {
		selectedView = getViewByPosition(actuelPosition % mesvaleures.size(),
				listView);
		selectedView.setBackgroundColor(selectionColor);
		// percentage of "was playing"/"song length"
		seekbar.setProgress((int) (((float) sdrPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100f));
		//SHOW ADD
	if(time%300==0)
		displayInterstitial();
		// Within one second of the end counts as finished, so the next index is started;
		// startPlaying then calls this method again for the new track.
		if (sdrPlayer.getCurrentPosition() + 1000 >= mediaFileLengthInMilliseconds) {
			actuelPosition++;

			Toast.makeText(getBaseContext(), "التالي", Toast.LENGTH_SHORT).show();
			startPlaying();
		}
		if (sdrPlayer.isPlaying()) {
			handler.removeCallbacks(notification); // one tick loop at a time: a pending tick gives way to this one
			notification = new Runnable() {
				// Each tick counts toward the interstitial interval before running the update that
				// posts the next tick.
				public void run() {time++;
					primarySeekBarProgressUpdater();

					int elapsed = sdrPlayer.getCurrentPosition();
					// Same minutes.seconds format as the total duration, built from the current
					// position.
					int elapsedSeconds = (elapsed / 1000) % 60;
					int elapsedMinutes = (elapsed / 60000) % 60;

					String elapsedTime = "0" + elapsedMinutes + "."
							+ pad(elapsedSeconds);
					txtstarttime.setText(elapsedTime);
				}
			};
			handler.postDelayed(notification, 1000);
		}
	}

	/**
	 * The pending tick, kept so that removeCallbacks can cancel it in the updater and in
	 * onDestroy.
	 */
	Runnable notification;

	/**
	 * Pads seconds to two digits, so 7 becomes "07".
	 */
	private String pad(int value) {
		// Values 0–9 get a leading zero; 10 and above are returned as they are.
		if (value >= 10) {
			return value + "";
		} else {
			return "0" + value;
		}
	}
	 /**
	  * Static, so the count carries over between instances of this activity.
	  */
	 static int time=0;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the player before the tick callbacks are cancelled.
		sdrPlayer.stop();
		sdrPlayer.release();
		// You have to cancel the notification for primarySeekBarProgressUpdated
		// running.
		handler.removeCallbacks(notification);
	}

	/**
	 * Starts the track at actuelPosition from the beginning, resets row highlights, updates the
	 * duration text and starts the tick loop.
	 */
	private void startPlaying() {
		// When aleatoir is set, any next, previous or click choice is replaced by a random index
		// from 0 to 4.
		if (aleatoir) {
			Random r = new Random();
			actuelPosition = r.nextInt(mesvaleures.size());
		}

		// A player is stopped here only if it is playing. The one that MediaPlayer.create below
		// replaces is released first.
		if (sdrPlayer != null) {
			if (sdrPlayer.isPlaying()) {

				sdrPlayer.stop();
				sdrPlayer.release();
				sdrPlayer = new MediaPlayer();
			}

		}

		// Clears every row first, so that only the current track stays highlighted.
		for (int i = 0; i < mesvaleures.size(); i++) {
			selectedView = getViewByPosition(i, listView);
			selectedView.setBackgroundColor(Color.TRANSPARENT);
		}

		selectedView = getViewByPosition(actuelPosition % mesvaleures.size(),
				listView);
		selectedView.setBackgroundColor(selectionColor);

		sdrPlayer.release();
		// With actuelPosition 7, 7 % 5 = 2 selects R.raw.c.
		sdrPlayer = MediaPlayer.create(this, song_playlist[actuelPosition % mesvaleures.size()]);
		mediaFileLengthInMilliseconds = sdrPlayer.getDuration();
		int seconds = (mediaFileLengthInMilliseconds / 1000) % 60;
		int minutes = (mediaFileLengthInMilliseconds / 60000) % 60;

		String time1 = "0" + minutes + "." + pad(seconds);
		txtendtime.setText(time1);

		sdrPlayer.start();
		imgplay.setImageResource(R.drawable.pause_btn);
		txtstarttime.clearAnimation();
		primarySeekBarProgressUpdater();
	}

	  @Override
	  public void onBackPressed() {
	      super.onBackPressed();
	      // Returns to MainActivity and finishes this one, so it is not left on the back stack.
	      startActivity(new Intent(this, MainActivity.class));
	      finish();
	  }
	  
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Consumes the back key: it stops playback and opens SplashScreen, and returns true so
	        // the default handling does not run.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	Intent intent = new Intent(this,SplashScreen.class); 
	        	sdrPlayer.stop();
				startActivity(intent);
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	  /**
	   * Visible rows are returned from the ListView's children. Rows out of view are built afresh
	   * by the adapter, so changing them does not alter anything on screen.
	   */
	  public View getViewByPosition(int pos, ListView listView) {
		    final int firstListItemPosition = listView.getFirstVisiblePosition();
		    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		    if (pos < firstListItemPosition || pos > lastListItemPosition ) {
		        return listView.getAdapter().getView(pos, null, listView);
		    } else {
		        // Children are indexed from the first visible row: with row 3 at the top, position
		        // 5 is child 2.
		        final int childIndex = pos - firstListItemPosition;
		        return listView.getChildAt(childIndex);
		    }
		}
}
