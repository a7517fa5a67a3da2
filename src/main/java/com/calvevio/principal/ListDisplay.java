/*
 * Plays the songs of one album: it reads dossier and year from the launching intent, builds an XML
 * playlist address from them, and either reuses a matching album from the static cache mesChansons
 * or downloads and parses the XML on a background task before showing the list and starting
 * playback. One MediaPlayer, held in sdrPlayer, is replaced on every track change. startPlaying
 * prepares the song at actuelPosition, highlights its row and starts the once-per-second loop in
 * primarySeekBarProgressUpdater, which moves the seek bar, updates the elapsed time, shows
 * interstitials and advances near a song's end. Buttons, list taps, the seek bar and audio focus
 * changes all act on these same player and position fields.
 */
package com.calvevio.principal;

import adapters.ListAdapter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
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

import entities.Chanson;
import entities.ChansonsAlbum;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Registered as the audio focus listener in onCreate, so focus changes reach onAudioFocusChange
 * for as long as the screen holds focus.
 */
public class ListDisplay extends Activity implements AudioManager.OnAudioFocusChangeListener{
	/**
	 * Buttons, list taps and automatic advance release this player and create a new one, so code
	 * must read this field each time rather than keep a reference.
	 */
	MediaPlayer sdrPlayer; 
	Uri myUri;
	ListAdapter adapter;
	/**
	 * Empty until the cache lookup or the download fills it; it is then replaced by a new list
	 * rather than cleared.
	 */
	List<Chanson> mobileArray = new ArrayList<Chanson>();
	ListView listView;
	protected XmlPullParserFactory  xmlPullParserFactory;
	protected XmlPullParser parser;
	
	SeekBar  seekbar;
	ImageView imgplay;
	ImageView imgNext;
	ImageView imgPrev;
	ImageView imgHome;
	ImageView imgAleatoir;
	
	
	private AudioManager mAudioManager;
	TextView txtstarttime,txtendtime; 
	
	private InterstitialAd interstitial;
	
	/**
	 * Static, so it outlives this activity being finished and recreated in the same process; each
	 * successful download appends one entry for its dossier and year.
	 */
	static List<ChansonsAlbum> mesChansons = new ArrayList<ChansonsAlbum>();
	// Progress ticks since start; an interstitial is shown every 300 ticks
	static int time = 0;
	String dossier = null;
	String year = null;
	
	private String xmlPath  = null;
	
	/**
	 * Next and automatic advance grow this past the list size without wrapping, so readers reduce
	 * it modulo mobileArray.size().
	 */
	int actuelPosition = 0;
	
	/**
	 * While true, startPlaying picks a random index before loading; next, previous and list taps
	 * clear it, automatic advance does not.
	 */
	private boolean aleatoir;
	private int mediaFileLengthInMilliseconds; // this value contains the song duration in milliseconds.
	
	 /**
	  * Created while the activity is constructed on the main thread, so ticks posted here can
	  * update views directly.
	  */
	 private final Handler handler = new Handler();
	/**
	 * Called whenever time is a multiple of 300; an ad that has not finished loading is skipped,
	 * not queued.
	 */
	public void displayInterstitial() {
	    // If Ads are loaded, show Interstitial else show nothing.
	    if (interstitial.isLoaded()) {
	      interstitial.show();
	    }
	  }
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_display);
		
		Intent intent = getIntent();
		
		dossier = intent.getStringExtra("dossier");
		year = intent.getStringExtra("year");
		
		// The list and player controls stay hidden until songs are available, from the cache
		// branch below or from onPostExecute.
		findViewById(R.id.mobile_list).setVisibility(View.GONE);
	    findViewById(R.id.simo).setVisibility(View.GONE);
	    findViewById(R.id.seekbar).setVisibility(View.GONE);
	    findViewById(R.id.scrolLyt1).setVisibility(View.GONE);
	    findViewById(R.id.test).setVisibility(View.GONE);
	    // Highlight color for the current song's row, used by every place that marks the
	    // selection.
	    selectionColor=Color.parseColor("#B97CAC");
		AdView adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
		
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		
		interstitial = new InterstitialAd(this);
		// Insert the Ad Unit ID
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		  
		AdRequest adRequest2 = new AdRequest.Builder().build();

		 interstitial.loadAd(adRequest2);
		
	    // Both extras go into the path; a missing extra becomes the text "null" through string
	    // concatenation.
	    xmlPath = "http://www.music-host.example/000001/azert123/Streaming/music/"+dossier+"/"+year+".xml";
	    
		txtstarttime = (TextView) findViewById(R.id.xstarttimer);
		txtendtime = (TextView) findViewById(R.id.xendtimer);
		
		seekbar = (SeekBar) findViewById(R.id.seekBar1);
		imgplay = (ImageView) findViewById(R.id.imgbtnplypause);
		imgNext = (ImageView) findViewById(R.id.nextBtn);
		imgPrev = (ImageView) findViewById(R.id.prevBtn);
		imgAleatoir = (ImageView) findViewById(R.id.aleatoirBtn);
		imgHome = (ImageView) findViewById(R.id.homeBtn);
		
		ActionBar bar= getActionBar(); 
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#340421"))); 
		 
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Focus is held until onDestroy abandons it; meanwhile onAudioFocusChange pauses, ducks or
        // resumes the player.
        mAudioManager.requestAudioFocus(this,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);

		// The parser is created once and handed the downloaded stream by the background task; if
		// creation fails the field stays null.
		try{
			xmlPullParserFactory  =  XmlPullParserFactory.newInstance();
		      xmlPullParserFactory.setNamespaceAware(false);
		      parser  =  xmlPullParserFactory.newPullParser();

		}catch(XmlPullParserException e){

			e.printStackTrace();
		}
		// A player exists before any song is loaded, so the play button and listeners can call it
		// while the list is still loading.
		sdrPlayer = new MediaPlayer();
		listView = (ListView)findViewById(R.id.mobile_list);
		
		// When the cache holds this dossier and year, the list is shown and playback starts
		// without network access. Otherwise the XML is fetched in the background.
		if(!mesChansons.isEmpty()){
			// Every matching entry reloads the list and restarts playback; the flag only records
			// that at least one matched.
			boolean exist = false;
			for (ChansonsAlbum ch : mesChansons) {
				
				// Cached albums are matched on year and dossier.
				if(ch.getYear().equals(year) && ch.getDossier().equals(dossier)){
					mobileArray = new ArrayList<Chanson>();
					mobileArray.addAll(ch.getChansons());
					adapter = new ListAdapter(this,R.layout.activity_listview, mobileArray);
					listView.setAdapter(adapter);
					
					findViewById(R.id.mobile_list).setVisibility(View.VISIBLE);
				    findViewById(R.id.simo).setVisibility(View.VISIBLE);
				    findViewById(R.id.seekbar).setVisibility(View.VISIBLE);
				    findViewById(R.id.scrolLyt1).setVisibility(View.VISIBLE);
				    findViewById(R.id.test).setVisibility(View.VISIBLE);
				    findViewById(R.id.loadingPanel1).setVisibility(View.GONE);
					// actuelPosition is 0 for a new activity, so cached albums start at their
					// first song.
					startPlaying();
					exist =true;
				}
			}
			if(exist==false){
				BackgroundAsyncTask backgroundAsyncTask = new BackgroundAsyncTask();
				backgroundAsyncTask.execute(this,xmlPath);
			}
		}else{
			BackgroundAsyncTask backgroundAsyncTask = new BackgroundAsyncTask();
			backgroundAsyncTask.execute(this,xmlPath);
		}
		
		// Only wires the play/pause button; it does not start playback.
		play();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		                            int position, long id) {
		    	    // A tap leaves shuffle and restarts from the tapped index. The old player is
		    	    // released here because startPlaying only replaces a player that is still
		    	    // playing.
		    	    aleatoir = false;
		    	    System.out.println("==========================POSITION DU LECTEUR===================="+position);
		    		sdrPlayer.stop(); 
		    		sdrPlayer.release();
		    		
		    		sdrPlayer = new MediaPlayer();
		    		// The row is marked at once; startPlaying clears all rows and marks it again
		    		// after preparing.
		    		selectedView = getViewByPosition(position,listView);
					selectedView.setBackgroundColor(selectionColor);
					
		    		actuelPosition = position;
		    		
					startPlaying();

		    }
		});
		
		
		//SEEKBAR
				seekbar.setOnTouchListener(new View.OnTouchListener() {
					   @Override
					public boolean onTouch(View view, MotionEvent event) {
				      // Seeking happens only while playing. Progress is a percentage, so the
				      // target is a hundredth of the length times progress: 200000 ms at progress
				      // 30 seeks to 60000 ms. Returning false lets the SeekBar still move its
				      // thumb.
				      if(sdrPlayer.isPlaying())
				      {
				    		SeekBar sb = (SeekBar)view;
				    		int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
				    		sdrPlayer.seekTo(playPositionInMillisecconds);
				      }
					    return false;
				}});
				
				
				sdrPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener(){
					   @Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
					// Buffering percent appears as the seek bar's secondary progress.
					seekbar.setSecondaryProgress(percent);
				}});
				
				imgNext.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						aleatoir = false;
						sdrPlayer.stop(); 
			    		sdrPlayer.release();
			    		
			    		sdrPlayer = new MediaPlayer();
						// No wrap here: startPlaying reduces the index modulo the list size, so
						// after the last song playback returns to the first.
						actuelPosition++;
			    		Toast.makeText(getBaseContext(),"التالي",Toast.LENGTH_SHORT).show();
						startPlaying();
					}
				});
				
				imgPrev.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
			        
						aleatoir = false;
						sdrPlayer.stop(); 
			    		sdrPlayer.release();
			    		
			    		sdrPlayer = new MediaPlayer();
			    		// Previous wraps from index 0 to the last song; with five songs, 0 becomes
			    		// 4.
			    		if(actuelPosition==0)
				    		actuelPosition = mobileArray.size()-1;
				    		else
			    		actuelPosition--;
			    		
			    		Toast.makeText(getBaseContext(),"السابق",Toast.LENGTH_SHORT).show();
						startPlaying();
						
					}
				});
				
				imgAleatoir.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						sdrPlayer.stop(); 
			    		sdrPlayer.release();
			    		
			    		sdrPlayer = new MediaPlayer();
			    		
						// Set after the release so startPlaying picks a random index; automatic
						// advances keep shuffling until next, previous or a tap clears the flag.
						aleatoir  = true;
						Toast.makeText(getBaseContext(),"تشغيل عشوائي",Toast.LENGTH_SHORT).show();
						startPlaying();
						
					}
				});
				
				imgHome.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						
						Intent intent = new Intent(ListDisplay.this,Static_player.class);

						// The player is only stopped here; finish leads to onDestroy, which
						// releases it.
						sdrPlayer.stop(); 
						
						startActivity(intent);
						finish();

						
					}
				});
		    
		
	

	}
	
	/**
	 * The play/pause button toggles the current player and then runs one progress update, which
	 * restarts the tick loop when playback resumes. The duration is read on each press, so the end
	 * label and mediaFileLengthInMilliseconds follow the player currently held.
	 */
	public void play(){
		// Play or Pause Music. 
				imgplay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mediaFileLengthInMilliseconds = sdrPlayer.getDuration(); // gets the song length in milliseconds from URL
						// Example: 215000 ms gives 215 % 60 = 35 seconds and 3 minutes, shown as
						// "03.35"; the % 60 on minutes drops whole hours.
						int seconds = (mediaFileLengthInMilliseconds / 1000) % 60;
				    	int minutes = (mediaFileLengthInMilliseconds / (60 * 1000)) % 60;
				    	String time = pad(minutes)+"."+pad(seconds);
				    	txtendtime.setText(time);
						if(!sdrPlayer.isPlaying()){
							sdrPlayer.start();
							imgplay.setImageResource(R.drawable.pause_btn);
							Toast.makeText(getBaseContext(),"تشغيل",Toast.LENGTH_SHORT).show();
							txtstarttime.clearAnimation();

						}


						else {

							sdrPlayer.pause();
							// While paused the elapsed label blinks: a 100 ms fade-in repeated
							// without end after a 20 ms start offset, until playback clears it.
							Animation anim = new AlphaAnimation(0.0f, 1.0f);
							anim.setDuration(100); //You can manage the blinking time with this parameter
							anim.setStartOffset(20);
							anim.setRepeatCount(Animation.INFINITE);
						
							txtstarttime.startAnimation(anim);
							imgplay.setImageResource(R.drawable.play_btn);
							Toast.makeText(getBaseContext(),"إيقاف",Toast.LENGTH_SHORT).show();

						}
						// When paused the player is not playing, so no new tick is posted and the
						// loop ends after any tick already pending.
						primarySeekBarProgressUpdater();
					}
				});
	}
	View selectedView; 
	private int selectionColor;
	
	/**
	 * One tick of the playback loop: re-marks the current row, sets progress, maybe shows an ad,
	 * advances when within a second of the end and, while playing, schedules the next tick a
	 * second later. The scheduled Runnable increments time, calls this method again and then
	 * writes the elapsed label, so the loop runs as long as the player plays.
	 */
	private void primarySeekBarProgressUpdater() 
	{
		selectedView = getViewByPosition(actuelPosition%mobileArray.size(),listView);
		selectedView.setBackgroundColor(selectionColor);
		// Float division keeps the fraction before scaling: 45000 ms of 180000 ms gives 0.25, so
		// progress becomes 25.
		seekbar.setProgress((int)(((float)sdrPlayer.getCurrentPosition()/mediaFileLengthInMilliseconds)*100)); // This math construction give a percentage of "was playing"/"song length"
		
		// time is still 0 on the first call, so an interstitial is tried then too; afterwards
		// every 300th tick, about five minutes of playing.
		if(time%300==0)
			displayInterstitial();
		
		// Example: a 180000 ms song advances once the position reaches 179000 ms. startPlaying
		// calls this method again, so the nested call runs a full tick for the new song before
		// this one continues.
		if (sdrPlayer.getCurrentPosition() + 1000 >= mediaFileLengthInMilliseconds) {
			actuelPosition++;
			Toast.makeText(getBaseContext(), "التالي", Toast.LENGTH_SHORT).show();
			startPlaying();
	    }
		
		if(sdrPlayer.isPlaying())
		{
			handler.removeCallbacks(notification); // one tick loop at a time: a pending tick gives way to this one
			// Stored in notification so onDestroy and the next tick can cancel exactly this
			// pending Runnable.
			notification = new Runnable() {
			public void run() {
				time++;

				primarySeekBarProgressUpdater();
				// Read after the nested call above, so after an advance it shows the new song's
				// position.
				int  elapsed = sdrPlayer.getCurrentPosition(); 
		    	int elapsedSeconds = (elapsed / 1000) % 60; 
		    	int elapsedMinutes = (elapsed / (60 * 1000)) % 60;
		    	
		    	// Example: 65000 ms gives "01.05", because pad adds the zeros.
		    	String elapsedTime = pad(elapsedMinutes)+"."+pad(elapsedSeconds);
		    	
		    	txtstarttime.setText(elapsedTime);
				
			}
		};
		handler.postDelayed(notification,1000);
		}
	}
	
	/**
	 * Pads to two digits: 7 gives "07", 12 gives "12", and 100 or more keeps all its digits.
	 */
	private String pad(int value) {
		if (value>=10)
			return String.valueOf(value);
		else
			return "0"+value;
	}
	/**
	 * The tick currently scheduled on the handler; each tick replaces it.
	 */
	Runnable notification; 
	
	@Override
	public void onDestroy()
	{
		
		super.onDestroy();
		// These steps run on the main thread, where ticks also run, so no tick can fall between
		// the release and the removal.
		sdrPlayer.release();
		mAudioManager.abandonAudioFocus(this);
		handler.removeCallbacks(notification);
	}
	
	/**
	 * Loads and starts the song at actuelPosition. prepare runs synchronously on the calling
	 * thread, the main thread for every caller here; on an IOException it returns before touching
	 * highlights, labels or the loop.
	 */
	private void startPlaying(){
		
		if(aleatoir){
			Random r = new Random();
			// Any index can come up, including the current one; with five songs nextInt(5) gives 0
			// to 4.
			actuelPosition = r.nextInt(mobileArray.size());
		}
		 // With five songs, index 7 plays song 2; actuelPosition itself keeps 7.
		 myUri = Uri.parse(mobileArray.get(actuelPosition%mobileArray.size()).getUrl());

		// A stopped player cannot take a new data source, which is why callers that stop one also
		// replace it before calling here.
		if (sdrPlayer.isPlaying()){
			sdrPlayer.stop();
			sdrPlayer.release();
			sdrPlayer = new MediaPlayer();
		}
		
		

		try {
			// Change the source of the MediaPlayer object to the next track url
			sdrPlayer.setDataSource(this, myUri);
			sdrPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			sdrPlayer.prepare();

			} catch (IOException e) {
			e.printStackTrace();
			return; // a song that fails to load is not played
			}
		
		// Rows are cleared first so only the current song stays marked; rows off screen get a
		// fresh adapter view, so clearing them has no visible effect.
		for (int i = 0; i < mobileArray.size() ; i++) { // For Loop
			selectedView = getViewByPosition(i,listView);
			selectedView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		selectedView = getViewByPosition(actuelPosition%mobileArray.size(),listView);
		selectedView.setBackgroundColor(selectionColor);
		
		// Read after prepare, when the player knows the length that the seek math and the end
		// check depend on.
		mediaFileLengthInMilliseconds = sdrPlayer.getDuration(); // gets the song length in milliseconds from URL
		int seconds = (mediaFileLengthInMilliseconds / 1000) % 60;
    	int minutes = (mediaFileLengthInMilliseconds / (60 * 1000)) % 60;
    	String time = pad(minutes)+"."+pad(seconds);
    	txtendtime.setText(time);
    	sdrPlayer.start();

	
		imgplay.setImageResource(R.drawable.pause_btn);
		txtstarttime.clearAnimation(); 
		// Every successful load, from a button, a tap, the cache or the download, starts its own
		// progress ticks here.
		primarySeekBarProgressUpdater();
	}
	
	/**
	 * Takes the context and the XML address as its two parameters, downloads and parses the
	 * playlist off the main thread, then on the main thread fills the list, caches the album and
	 * starts playback. A network or parse failure yields an empty list.
	 */
	private class BackgroundAsyncTask extends AsyncTask<Object, Void, List<Chanson>>{
		
		Context context = null;

		/**
		 * Downloads data on the background thread
		 */
		@Override
		protected List<Chanson> doInBackground(Object... params) {
			// The parameter order must match the execute calls in onCreate: a Context, then the
			// address String.
			context = (Context) params[0];
			List<Chanson> returnedResult = new ArrayList<Chanson>();
			URL url=null;
			try {
				url = new URL((String) params[1]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				// Reads time out after 10 s and connecting after 20 s, so an unreachable host ends
				// in an IOException and an empty result.
				conn.setReadTimeout(10000);
			    conn.setConnectTimeout(20000);
			    conn.setRequestMethod("GET");
			    conn.setDoInput(true);
			   	    
			    conn.connect();
			    InputStream is = conn.getInputStream();
			    // A null encoding lets the parser detect it from the document.
			    parser.setInput(is,null);
			    // If parsing throws partway, songs parsed so far are lost, since returnedResult
			    // keeps its empty list.
			    returnedResult = getLoadedXmlValues(parser);
			    is.close();
			}catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			
			return returnedResult;
		}

		protected void onPostExecute(List<Chanson> maList){
			super.onPostExecute(maList);
			// With an empty result nothing changes, so the loading panel stays visible; a screen
			// destroyed meanwhile takes no result.
			if(!maList.isEmpty() && !isDestroyed()){
				mobileArray = new ArrayList<Chanson>();
				mobileArray.addAll(maList);
				ChansonsAlbum ch = new ChansonsAlbum();
				ch.setYear(year);
				ch.setDossier(dossier);
				ch.setChansons(mobileArray);
				// The cached entry lets a later visit for the same dossier and year skip the download.
				mesChansons.add(ch);
				
				// Uses the context passed as the task's first parameter.
				adapter = new ListAdapter(context,
						R.layout.activity_listview, mobileArray);
				

				listView.setAdapter(adapter);
				findViewById(R.id.mobile_list).setVisibility(View.VISIBLE);
			    findViewById(R.id.simo).setVisibility(View.VISIBLE);
			    findViewById(R.id.seekbar).setVisibility(View.VISIBLE);
			    findViewById(R.id.scrolLyt1).setVisibility(View.VISIBLE);
			    findViewById(R.id.test).setVisibility(View.VISIBLE);
			    findViewById(R.id.loadingPanel1).setVisibility(View.GONE);
			    
				// Marks the row for actuelPosition, 0 unless a control changed it while loading.
				selectedView = getViewByPosition(actuelPosition%mobileArray.size(),listView);
				selectedView.setBackgroundColor(selectionColor);
			
				startPlaying();
			}
		
		}
		
		/**
		 * Walks pull events to the end of the document, filling one Chanson from titre and url
		 * element texts; once both are set it is stored and a new one started. Nesting is ignored,
		 * so <titre>A</titre><url>u1</url> yields one song wherever they appear, a repeated tag
		 * before its partner replaces the earlier text, and a trailing song with only one field is
		 * dropped.
		 */
		private List<Chanson> getLoadedXmlValues(final XmlPullParser parser) throws XmlPullParserException, IOException{
			   int eventType = parser.getEventType();
			    
			   List<Chanson> chansons = new ArrayList<Chanson>();
			   Chanson chanson = new Chanson();
			   while (eventType != XmlPullParser.END_DOCUMENT){
			    String name;
			    switch (eventType){
			   
			    case XmlPullParser.START_TAG:
			     name = parser.getName();
			     
			     if (name.equals("titre")){
			      // nextText moves to the matching end tag, so the next call to next continues
			      // after this element.
			      chanson.setTitre(parser.nextText());             
			     }
			     if (name.equals("url")){
			    	 chanson.setUrl(parser.nextText());             
			     }
			     
			    break;
			  }
			    if(chanson.getTitre() != null && chanson.getUrl() != null){
			    	
			   // Store the completely parsed song
			   System.out.println("===================================="+chanson.toString());
				chansons.add(chanson);
			   // Create a new song object to fill it as the parser can continue its work
			   chanson = new Chanson();
			   }
			   eventType = parser.next();
			  }

			  return chansons;
			 }
	}
	
	public void onBackPressed() {
		// Default handling finishes the screen; MainActivity is then opened explicitly and finish
		// is repeated.
		super.onBackPressed();
		Intent mainIntent = new Intent(this, MainActivity.class);
		this.startActivity(mainIntent);
		finish();
	}
	
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	
	   // The back key is handled here: playback stops, MainActivity opens and this screen
	   // finishes; returning true consumes the key.
	   if (keyCode == KeyEvent.KEYCODE_BACK) {
	      Intent intent = new Intent(this, MainActivity.class);
	      sdrPlayer.stop();
	      startActivity(intent);
	      finish();
	      return true;
	      } else{
	    	  return super.onKeyDown(keyCode, event);
	    	}
	  }
	
	/**
	 * Returns the on-screen row when pos is visible, otherwise a new detached view from the
	 * adapter whose changes never show. Example: rows 3 to 8 visible, pos 5 gives child 2, pos 10
	 * a fresh view.
	 */
	public View getViewByPosition(int pos, ListView listView) {
	    final int firstListItemPosition = listView.getFirstVisiblePosition();
	    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

	    if (pos < firstListItemPosition || pos > lastListItemPosition ) {
	        return listView.getAdapter().getView(pos, null, listView);
	    } else {
	        final int childIndex = pos - firstListItemPosition;
	        return listView.getChildAt(childIndex);
	    }
	}
	
	

    @Override
	public void onAudioFocusChange(int focusChange) {
    	// While the list is still loading there is no song to pause or resume.
    	if (mobileArray.isEmpty()) return;
    	// The end label is refreshed from the current player before the focus change is applied.
    	mediaFileLengthInMilliseconds = sdrPlayer.getDuration(); // gets the song length in milliseconds from URL
		int seconds = (mediaFileLengthInMilliseconds / 1000) % 60;
    	int minutes = (mediaFileLengthInMilliseconds / (60 * 1000)) % 60;
    	String time = pad(minutes)+"."+pad(seconds);
    	txtendtime.setText(time);
    	
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Regaining focus restores full volume and resumes, also after a transient loss or
                // ducking.
                sdrPlayer.setVolume(1.0f, 1.0f);
                sdrPlayer.start();
    			imgplay.setImageResource(R.drawable.pause_btn);
    			Toast.makeText(getBaseContext(),"تشغيل",Toast.LENGTH_SHORT).show();
    			txtstarttime.clearAnimation();
    			primarySeekBarProgressUpdater();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent loss pauses with the same blinking label, play icon and toast as the
                // pause button.
                sdrPlayer.pause();
    			Animation anim = new AlphaAnimation(0.0f, 1.0f);
    			anim.setDuration(100); //You can manage the blinking time with this parameter
    			anim.setStartOffset(20);
    			anim.setRepeatCount(Animation.INFINITE);
    			txtstarttime.startAnimation(anim);
    			imgplay.setImageResource(R.drawable.play_btn);
    			Toast.makeText(getBaseContext(),"إيقاف",Toast.LENGTH_SHORT).show();
    			primarySeekBarProgressUpdater();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // A transient loss pauses only; icon and label stay as they are, and a later gain
                // resumes.
                if (sdrPlayer.isPlaying()) sdrPlayer.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking lowers both channels to a tenth; a later gain restores 1.0.
                if (sdrPlayer.isPlaying()) sdrPlayer.setVolume(0.1f, 0.1f);
                break;
        }
    }
   

	
	
	
}
