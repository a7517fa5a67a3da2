/*
 * Shows the splash layout, then after SPLASH_TIME_OUT milliseconds on the main thread starts
 * Static_player and finishes itself.
 */
package com.calvevio.principal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashScreen extends Activity {

	// How long the splash screen stays, in milliseconds.
	static final int SPLASH_TIME_OUT = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashScreen.this, Static_player.class));
				// Finishing takes the splash off the back stack once the player has started.
				finish();
			}
		}, SPLASH_TIME_OUT);
	}
}
