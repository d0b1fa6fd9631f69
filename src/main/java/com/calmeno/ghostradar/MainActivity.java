/*
 * Runs a radar screen that shows ghost images at random moments, plays a random clip on tap, and
 * displays live sound level, temperature and magnetic field readings. onCreate sets the layout,
 * then initialize binds the views and picks the sensors. onResume starts a background ghost loop,
 * the radar spin, the sound meter and a 250 ms polling timer, and onPause stops them by clearing
 * ghostEnabled, cancelling the timer and unregistering listeners. The background threads sleep off
 * the UI thread and post their view changes back through runOnUiThread. A first-run dialog is
 * shown once, tracked by a boolean in the default shared preferences.
 */
package com.calmeno.ghostradar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity itself listens to the temperature sensor, while the separate mListener field
 * receives the magnetic field events.
 */
public class MainActivity extends Activity implements OnClickListener, SensorEventListener
{
	/**
	 * Gate for the ghost loop: it is cleared at the start of each cycle and set again at its end
	 * and when the fade-out finishes; detectGhost keeps looping only while both this and
	 * ghostEnabled are true.
	 */
	private boolean detectNextGhost = true;
	/**
	 * Set in onResume and cleared in onPause; the loop checks it once per cycle, so a pause takes
	 * effect only after the current cycle's sleeps have run out.
	 */
	private boolean ghostEnabled = false;
	
	/**
	 * Drives the sound level poll every 250 ms while resumed; onResume replaces it and onPause
	 * cancels it.
	 */
	private Timer mTmr = null;
	private TimerTask mTsk = null;

	/**
	 * Started in onResume and stopped in onPause; getSoundLevel reads its decibel value on each
	 * poll.
	 */
	private SoundMeter2 soundMtr;
	private SensorManager mSensorManager;
	private Sensor mMagneticSensor;
	/**
	 * Null means the battery broadcast receiver supplies the temperature instead; onDestroy uses
	 * the same test to decide whether to unregister that receiver.
	 */
	private Sensor mTempSensor;
	/**
	 * Time of the last magnetic update, seeded in initialize and moved forward by mListener.
	 */
	private long lastTime;

	private ImageView ghost1_img;
	private ImageView ghost2_img;
	private ImageView ghost3_img;
	private ImageView ghost4_img;
	private ImageView ghost5_img;
	private ImageView ghost6_img;
	private ImageView ghost7_img;
	private ImageView ghost8_img;
	private ImageView ghost9_img;
	private ImageView ghost10_img;
	private ImageView sound_streaming_img;
	private ImageView play_sound_img;
	private ImageView radar_img;

	/**
	 * The player for the current clip; playSound releases it before making the next one, and
	 * onDestroy releases it as well.
	 */
	MediaPlayer player = null;
	private AnimationsContainer.FramesSequenceAnimation soundStreamingAnimation;
	private RelativeLayout main_relative;
	private TextView sound_level_text;
	private TextView x_text;
	private TextView y_text;
	private TextView z_text;
	private TextView temp_text;

	private RelativeLayout adBannerRelative;
	private AdView adView;
	private SharedPreferences prefs = null;

	/**
	 * Clamp range for the displayed decibel reading; getSoundLevel pins anything outside 0..140 to
	 * the nearest end.
	 */
	private static final int MAX_VALUE = 140;
	private static final int MIN_VALUE = 0;
	
	/**
	 * Called once from onCreate after setContentView, so every findViewById here resolves against
	 * activity_main; it has to finish before onResume, which uses the views, sound meter and
	 * sensors it sets up.
	 */
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	private void initialize() {

		showAdmobAdvertisement();
		
		Window window = getWindow();
		// Keeps the screen from turning off while this activity's window is shown.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		main_relative = (RelativeLayout) findViewById(R.id.main_relative);
		
		ghost1_img  = (ImageView) findViewById(R.id.ghost1_img);
		ghost2_img  = (ImageView) findViewById(R.id.ghost2_img);
		ghost3_img  = (ImageView) findViewById(R.id.ghost3_img);
		ghost4_img  = (ImageView) findViewById(R.id.ghost4_img);
		ghost5_img  = (ImageView) findViewById(R.id.ghost5_img);
		ghost6_img  = (ImageView) findViewById(R.id.ghost6_img);
		ghost7_img  = (ImageView) findViewById(R.id.ghost7_img);
		ghost8_img  = (ImageView) findViewById(R.id.ghost8_img);
		ghost9_img  = (ImageView) findViewById(R.id.ghost9_img);
		ghost10_img = (ImageView) findViewById(R.id.ghost10_img);

		// Only the sound level and temperature readouts get this font; the X, Y and Z fields keep
		// the default face.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (italic)_0.ttf");
		
		sound_level_text = (TextView) findViewById(R.id.sound_level_text);
		temp_text = (TextView) findViewById(R.id.temp_text);
		sound_level_text.setTypeface(tf);
		temp_text.setTypeface(tf);
		
		x_text = (TextView) findViewById(R.id.x_text);
		y_text = (TextView) findViewById(R.id.y_text);
		z_text = (TextView) findViewById(R.id.z_text);

		radar_img		  = (ImageView) findViewById(R.id.radar_img);
		
		play_sound_img = (ImageView) findViewById(R.id.play_sound_img);
		sound_streaming_img = (ImageView) findViewById(R.id.sound_streaming_img);
		
		play_sound_img.setOnClickListener(this);
	
		// Frame animation on sound_streaming_img that advances one frame every 250 ms and loops
		// until stop is called by the clip's completion listener or by onDestroy.
		soundStreamingAnimation = AnimationsContainer.getInstance().createAnim(sound_streaming_img, 250, true);
		
		// All ghosts start hidden; detectGhost reveals them one at a time.
		invisibleAllGhost();
		
		soundMtr = new SoundMeter2();
		
		mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		
		List<Sensor> tempSensors = null;
		try {
			// The ambient temperature sensor type exists from Ice Cream Sandwich on; older
			// releases only offer the older temperature type.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				tempSensors = mSensorManager.getSensorList(Sensor.TYPE_AMBIENT_TEMPERATURE);
			} else {
				tempSensors = mSensorManager.getSensorList(Sensor.TYPE_TEMPERATURE);
			}
		} catch (Exception ex) {
			// Any failure while listing sensors leaves tempSensors null.
			tempSensors = null;
		}
		
		// When no temperature sensor exists, fall back to battery temperature broadcasts until
		// onDestroy. Otherwise onResume registers the activity with the first temperature sensor.
		if (tempSensors != null && tempSensors.isEmpty()) {
			registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		} else {
			mTempSensor = tempSensors.get(0);
		}
				
		mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		// mMagneticSensor holds the first magnetic field sensor, if any. It stays null otherwise,
		// and onResume and onPause then skip registering it.
		List<Sensor> magneticSensors = mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
		if (magneticSensors.size() > 0) {
			mMagneticSensor = magneticSensors.get(0);
		} 
		// Seeds the timestamp that the magnetic listener compares against.
		lastTime = System.currentTimeMillis();
	}

	/**
	 * Turns the radar image a full circle around its own centre every 4 seconds, forever, at
	 * constant speed; onPause ends it with clearAnimation and each onResume starts a fresh one.
	 */
	private void startRotateAnimation() {
		RotateAnimation rAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
		rAnim.setRepeatCount(Animation.INFINITE);
		rAnim.setInterpolator(new LinearInterpolator());
		rAnim.setDuration(4000);
		rAnim.setFillAfter(true);
		radar_img.startAnimation(rAnim);
	}
	
	/**
	 * Runs the ghost loop on a new plain thread so its long sleeps don't block the UI; each
	 * onResume starts one.
	 */
	private void startDetectGhost() {
		
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				detectGhost();
			}
		});
		t1.start();
	}
	
	/**
	 * GONE rather than INVISIBLE, so hidden ghosts take no layout space.
	 */
	private void invisibleAllGhost() {
	
		ghost1_img.setVisibility(ImageView.GONE);		
		ghost2_img.setVisibility(ImageView.GONE);		
		ghost3_img.setVisibility(ImageView.GONE);		
		ghost4_img.setVisibility(ImageView.GONE);		
		ghost5_img.setVisibility(ImageView.GONE);		
		ghost6_img.setVisibility(ImageView.GONE);		
		ghost7_img.setVisibility(ImageView.GONE);		
		ghost8_img.setVisibility(ImageView.GONE);		
		ghost9_img.setVisibility(ImageView.GONE);		
		ghost10_img.setVisibility(ImageView.GONE);
	}
	
	@Override
	public void onClick(View v) {

		if (v == play_sound_img) {
			playSound();
		}
	}
		
	/**
	 * Each cycle waits a random 5 to 30 s, fades a random ghost in over 0.5 s, keeps it up for 1
	 * s, fades it out over 2 s and then sleeps 2 s more, so a cycle lasts the random wait plus
	 * about 3 s. For example, a roll giving 15000 ms makes a cycle of roughly 18 s.
	 */
	private void detectGhost() {
		
		while(ghostEnabled && detectNextGhost) {

			// Cleared here and set again at the end of the cycle, so the loop condition passes
			// only once the cycle has run through.
			detectNextGhost = false;
			//wait
			try {
				
				int wait = getRandomTime();
				Log.i("INFO", ">>>>>>>>>>> wait:"+wait);
				
				// An interrupt only cuts the wait short; the cycle carries on.
				Thread.sleep(wait);
				
			} catch (InterruptedException e) {
			}

			// Chosen on the background thread; the view itself is changed only inside the posted
			// runnables.
			final ImageView ghost = getRandomGhost();

			//show
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
					alpha.setDuration(500);
					ghost.setVisibility(ImageView.VISIBLE);
					ghost.startAnimation(alpha);
				}
			});
			
			//delay 1s on screen
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			
			//hide
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
					// No fill-after is set, so once the fade ends the view would return to full
					// opacity; onAnimationEnd hides it right then to prevent that.
					alpha.setDuration(2000);
					alpha.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}		
						@Override
						public void onAnimationEnd(Animation animation) { //hide
							ghost.setVisibility(ImageView.GONE);
							detectNextGhost = true;
						}
					});				
					ghost.startAnimation(alpha);
				}
			});
			
			//delay next step
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			
			detectNextGhost = true;
		}
	}	
	
	/**
	 * nextInt(6) gives 0..5, plus 1 gives 1..6, times 5000 gives 5000..30000 ms in 5 s steps; a
	 * draw of 0, for example, yields 5000.
	 */
	private int getRandomTime() {
		 Random r = new Random();
	     int n = r.nextInt(6) + 1;
	     return n * 5000;
	}
	
	/**
	 * Maps a uniform draw of 1..10 onto the ten ghost views, so each has a one-in-ten chance;
	 * every possible n has a case, so the result is never null.
	 */
	private ImageView getRandomGhost() {
		
		ImageView ghost = null;
		
		Random r = new Random();
		int n = r.nextInt(10);		
		n = n + 1;
		
		switch(n) {
		case 1: ghost = ghost1_img;   break;
		case 2: ghost = ghost2_img;   break;
		case 3: ghost = ghost3_img;   break;
		case 4: ghost = ghost4_img;   break;
		case 5: ghost = ghost5_img;   break;
		case 6: ghost = ghost6_img;   break;
		case 7: ghost = ghost7_img;   break;
		case 8: ghost = ghost8_img;   break;
		case 9: ghost = ghost9_img;   break;
		case 10: ghost = ghost10_img; break;
		}
						
		return ghost;
	}
	
	/**
	 * Releases any previous player first, so a second tap stops the old clip and plays a new one;
	 * the streaming animation runs until the new clip completes.
	 */
	private void playSound() {
		
		if(player != null) {
			player.release();
			player = null;
		}
		
		player	  = MediaPlayer.create(getApplicationContext(), getRandomSound());
		
		//set completion listener
		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				soundStreamingAnimation.stop();
			}
		});
		
		// If the animation is already running, start only re-arms it and posts no second frame
		// loop.
		soundStreamingAnimation.start();
		player.start();
	}
	
	/**
	 * Draws 1..10, and six of the ten outcomes give the blank static clip, so it plays 60% of the
	 * time while each of the four voice clips gets 10%.
	 */
	private int getRandomSound() {
		
		int sound = 0;
		Random r = new Random();
		int n = r.nextInt(10);		
		n = n + 1;		
		switch(n) {
		case 1: sound = R.raw.static_blank;   break;
		case 2: sound = R.raw.static_blank;   break;
		case 3: sound = R.raw.static_blank;   break;
		case 4: sound = R.raw.static_blank;   break;
		case 5: sound = R.raw.static_blank;   break;
		case 6: sound = R.raw.static_blank;   break;
		case 7: sound = R.raw.static_giggle;  break;
		case 8: sound = R.raw.static_helpme;  break;
		case 9: sound = R.raw.static_leaveus; break;
		case 10: sound = R.raw.static_run;	  break;
		}
		return sound;
	}
	
	/**
	 * Called every 250 ms from the timer thread; the meter is read on a fresh thread and the text
	 * change is posted to the UI thread, because views may only be touched there.
	 */
	private void updateSoundLevel() {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int dbValue = getSoundLevel();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sound_level_text.setText(getStringNumber(dbValue));
					}
				});
			}
		}).start();
	}
	
	private void updatePhoneTemp(int temp) {
		temp_text.setText(getStringNumber(temp));
	}
	
	private void updateXYZ(int x, int y, int z) {
		
		x_text.setText(getStringNumber(x));
		y_text.setText(getStringNumber(y));
		z_text.setText(getStringNumber(z));
	}
	
	/**
	 * Truncates the meter's decibel value to int and clamps it to MIN_VALUE..MAX_VALUE: 152.7
	 * becomes 152 and then 140, and -3.2 becomes -3 and then 0.
	 */
	private int getSoundLevel() {
		
		int dbValue = (int)soundMtr.getDecibel();
		
		if(dbValue > MAX_VALUE) 	   { dbValue = MAX_VALUE; }
		else if(dbValue < MIN_VALUE) { dbValue = MIN_VALUE; }
				
		return dbValue;
	}
		
	/**
	 * Pads to at least two digits without cutting longer numbers: 7 gives 07, 140 gives 140, and
	 * -5 gives -05.
	 */
	private String getStringNumber(int number) {
		
	    NumberFormat formatter = new DecimalFormat("00"); 
	    return formatter.format(number);  	    
	}
	
	/**
	 * Walks the view tree depth first, detaching each background drawable's callback, and empties
	 * each ViewGroup only after all its children have been visited.
	 */
	private void unbindDrawables(View view) {
		
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}		
	}
	
	 //ADMOB - START
	private void showAdmobAdvertisement() {
		 
		 // Replaces whatever the banner container holds with a new smart-size banner built from
		 // the publisher ID string resource, then requests an ad at once.
		 adBannerRelative = (RelativeLayout)this.findViewById(R.id.ad_bannar_relative);
		 adView = new AdView(this,AdSize.SMART_BANNER, getString(R.string.admobpublisherID));		 
		 adBannerRelative.removeAllViews();
		 adBannerRelative.addView(adView);		 
		 AdRequest request = new AdRequest();
		 adView.loadAd(request);
	}
	//ADMOB - END
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initialize, which looks up every view in it.
		setContentView(R.layout.activity_main);
	
		// openDialog reads these preferences, so they must be loaded before that call.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	
		initialize();		
		openDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();   
		
		// Must be true before the ghost thread starts, or its loop condition fails at once and the
		// thread exits without showing anything.
		ghostEnabled =  true;
		
		startDetectGhost();
		startRotateAnimation();
		
		if(soundMtr != null) {
			soundMtr.start();
		}
		
		// Cancels a leftover timer before a new one is made, so only one polling schedule runs.
		if (mTmr != null) {
			mTmr.cancel();
			mTmr = null;
			mTsk = null;
			mTmr = new Timer();
		}
		
		mTmr = new Timer();
		mTsk = new TimerTask() {
			@Override
			public void run() {
				updateSoundLevel();
			}
		};
		
		// The first poll runs immediately, then one every 250 ms.
		mTmr.schedule(mTsk, 0, 250);
		if (mTempSensor != null) {
			mSensorManager.registerListener(this,
					mTempSensor,
					SensorManager.SENSOR_DELAY_UI);
		}
		//Register magnetic field listener
		if (mMagneticSensor != null) {
			// Registered with mListener rather than the activity, so onPause has to unregister
			// mListener separately.
			mSensorManager.registerListener(mListener, mMagneticSensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();  
		
		// Removes the activity from every sensor it listens to, which covers the temperature
		// sensor; mListener is a different object and is removed below.
		mSensorManager.unregisterListener(this);
		ghostEnabled = false;
		radar_img.clearAnimation();
		
		if (mTmr != null) {
			mTmr.cancel();
			mTmr = null;
		}
		
		if(soundMtr != null) {
			soundMtr.stop();
		}
		
		if (mMagneticSensor != null) {
			mSensorManager.unregisterListener(mListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The battery receiver was registered only when no temperature sensor was chosen.
		if (mTempSensor == null) {
			unregisterReceiver(mBatInfoReceiver);
		}
		// A released player never completes, so the streaming animation is stopped here too.
		if (player != null) {
			player.release();
			player = null;
		}
		soundStreamingAnimation.stop();
	}

	//listener for magnetic field sensor
		private final SensorEventListener mListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {

				if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) { 	
					final long currentTime = System.currentTimeMillis() ;
					// lastTime moves forward only after more than 30 ms; the readout below is
					// written for every event either way.
					if (currentTime - lastTime > 30) {					
						lastTime = currentTime;
					}
					// Guards the three-axis indexing; each value is truncated toward zero, so
					// -12.9 shows as -12.
					if (event.values.length >= 3) {
						x_text.setText(String.valueOf((int) event.values[SensorManager.DATA_X]));
						y_text.setText(String.valueOf((int) event.values[SensorManager.DATA_Y]));
						z_text.setText(String.valueOf((int) event.values[SensorManager.DATA_Z]));					
					}
				}
			}
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
	        	//No needed
		    }
		};

	   //Listener for the temperature sensor registered on the activity
	  	 @Override
		 public void onSensorChanged(SensorEvent event) {
			 int x_value = 0;
		     int y_value = 0;
		     int z_value = 0;

		    // Events from mMagneticSensor update the XYZ text; any other event comes from the
		    // temperature sensor, the only one registered with the activity, and updates temp_text.
		    if(event.sensor == mMagneticSensor) {
		    	x_value = (int) event.values[0];
				y_value = (int) event.values[1];
				z_value = (int) event.values[2];
				updateXYZ(x_value, y_value, z_value);
		    } else {
		    	// Temperature sensors report degrees Celsius in values[0], truncated here to an
		    	// int.
		    	updatePhoneTemp((int) event.values[0]);
		    }
		 } 
	    
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	         
	    //Receiver for battery temperature
	    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	                // EXTRA_TEMPERATURE is in tenths of a degree Celsius: 312 becomes 31.2, then
	                // 31 after the cast; a missing extra reads as 0.
	                int temp = (int)(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)/10.0f);
	                updatePhoneTemp(temp);
	        }
	    };
	    
	    /**
	     * Shows the rating and help dialog only while the ISSHOWN preference is unset; the flag is
	     * written before the dialog appears, so it shows again only if that preference is cleared.
	     */
	    private void openDialog()
		{
			boolean isShown = prefs.getBoolean("ISSHOWN", false);

			if(!isShown) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.ratedialogtext, null);
				Builder b = new AlertDialog.Builder(this).setView(layout);
				// commit writes synchronously, so the flag is stored before the dialog is even
				// built.
				prefs.edit().putBoolean("ISSHOWN", true).commit();

				AlertDialog helpDialog = b.create();
				TextView linkText = (TextView) layout.findViewById(R.id.websiteText);
				linkText.setTextColor(Color.rgb(23, 86, 157));
				linkText.setOnClickListener(new OnClickListener(){	
					@Override
					public void onClick(View v) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/")));
						} catch (Exception e) {
						}
					}
				});

				linkText.setMovementMethod(LinkMovementMethod.getInstance());
				// Not cancelable, so back or a tap outside won't dismiss it; one of the three
				// buttons has to be used.
				helpDialog.setCancelable(false);

				// setButton, setButton3 and setButton2 fill the positive, neutral and negative
				// button slots.
				helpDialog.setButton("More Apps", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showMoreApps();
					}
				});

				helpDialog.setButton3("Help", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/support/")));
						} catch (Exception e) {
						}
					}
				});

				helpDialog.setButton2("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				helpDialog.show();
			}
		}
		
	    private void showMoreApps(){
			try {
				// Opens a store search for the publisher's apps; if no app handles the market
				// scheme, the exception is swallowed and nothing happens.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Sample Studio\"")));
			} catch (Exception e) {
			}
		}
	    //Add menu
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		    MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.common_menu, menu);
		    // Returning true makes the inflated menu appear.
		    return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
		    boolean returnVal = true;
		    switch (id) {
		    case R.id.moreapps:
		    	showMoreApps();
		    	break;
		    case R.id.share:
		    	shareWithFriends();
		        break;
		    default:
		        // Items this menu doesn't handle go to the default handling, whose result is
		        // returned.
		        returnVal =  super.onOptionsItemSelected(item);
		    }
		    return returnVal;
		}
		
		private void shareWithFriends(){
			try {        
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				// Shares the store page address constant as plain text through a chooser; if it
				// can't be started, the exception is swallowed.
				String shareBody = IConstants.GOOGLE_SHAREURL;
				i.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(i, "Share with your friends!"));
			} catch (Exception e) {
			}
		}
}
