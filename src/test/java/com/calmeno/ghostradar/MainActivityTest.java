/*
 * Runs MainActivity under Robolectric and checks each feature from outside: the layout, the
 * sound-level readout driven by a fake microphone, the play button with its streaming frames, the
 * magnetic and temperature readouts, the ghosts, the radar rotation, the first-start dialog and
 * the menu. Most tests control time by advancing the paused main looper. The microphone and ghost
 * tests also sleep in real time so the activity's worker threads can run. The @After method pauses
 * any activity still held and clears the static audio source, so neither carries over into the
 * next test.
 */
package com.calmeno.ghostradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;

	private MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	@After
	public void pause() {
		if (controller != null) {
			controller.pause();
		}
		// The ShadowAudioRecord source is static. Clearing it keeps the next test's recorder from
		// reading this test's fake samples.
		ShadowAudioRecord.clearSource();
	}

	private void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the app's worker threads run in real time, idling the main looper, until the view shows the text. */
	private void awaitText(TextView view, String text, long millis) throws InterruptedException {
		// Uses a wall-clock deadline because worker threads run in real time, not on the looper's
		// clock.
		long end = System.currentTimeMillis() + millis;
		while (!text.contentEquals(view.getText()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// Runs the UI updates that worker threads have posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, view.getText().toString());
	}

	/** The device's sensor of that type, added before the activity starts; returns the manager's shadow. */
	private ShadowSensorManager addSensor(Sensor sensor) {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Tests call this before start(), so the sensor already exists when the activity looks for
		// sensors.
		shadowOf(manager).addSensor(sensor);
		return shadowOf(manager);
	}

	private void send(ShadowSensorManager manager, Sensor sensor, float... values) {
		manager.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1L).build(), sensor);
	}

	private String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the view, lets the dialog handle it, and returns the address of the intent it started. */
	private String clickOpens(MainActivity activity, View view) {
		view.performClick();
		// Lets the handling posted to the main looper run before the started intent is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the intent it returns, so each call sees only the next
		// intent, or null when none is left.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		return started.getDataString();
	}

	private int frame(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private View ghost(MainActivity activity, int n) {
		return activity.findViewById(activity.getResources().getIdentifier("ghost" + n + "_img", "id", activity.getPackageName()));
	}

	@Test
	public void launchShowsLayoutWithGhostsHiddenAndBanner() {
		MainActivity activity = start();
		for (int id : new int[] { R.id.main_relative, R.id.radar_img, R.id.play_sound_img, R.id.sound_streaming_img,
				R.id.sound_level_text, R.id.temp_text, R.id.x_text, R.id.y_text, R.id.z_text }) {
			assertNotNull(activity.findViewById(id));
		}
		for (int n = 1; n <= 10; n++) {
			// All ten ghosts start hidden.
			assertEquals(View.GONE, ghost(activity, n).getVisibility());
		}
		ViewGroup banner = activity.findViewById(R.id.ad_bannar_relative);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);
	}

	@Test
	public void soundLevelFollowsTheMicrophoneWhileResumed() throws InterruptedException {
		// The fake source below reads this from the recorder's thread while the test changes it.
		AtomicInteger amplitude = new AtomicInteger(1000);
		AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				reads.incrementAndGet();
				// Filling every sample with one value makes the RMS equal that value. So 1000
				// gives 20 * log10(1000) = 60, 100 gives 40, and 0 makes the meter return 0, which
				// is shown as "00".
				java.util.Arrays.fill(data, offset, offset + size, (short) amplitude.get());
				return size;
			}
		});
		MainActivity activity = start();
		TextView level = activity.findViewById(R.id.sound_level_text);
		awaitText(level, "60", 3000);
		amplitude.set(0);
		awaitText(level, "00", 3000);

		controller.pause();
		int readsAtPause = reads.get();
		Thread.sleep(600);
		// No reads during 600 ms after pause shows that the microphone is no longer polled.
		assertEquals(readsAtPause, reads.get());

		amplitude.set(100);
		// The amplitude changes before resume, so the first readings after resume should show 40.
		controller.resume();
		awaitText(level, "40", 3000);
	}

	@Test
	public void playTurnsTheStreamingFramesUntilTheSoundEnds() {
		// Every media source reports a 2000 ms duration, so playback has a known end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		MainActivity activity = start();
		ImageView streaming = activity.findViewById(R.id.sound_streaming_img);
		int[] frames = { R.drawable.streaming1, R.drawable.streaming2, R.drawable.streaming3, R.drawable.streaming4,
				R.drawable.streaming5, R.drawable.streaming1 };

		activity.findViewById(R.id.play_sound_img).performClick();
		MediaPlayer first = activity.player;
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.play_sound_img).performClick();
		// The second click releases the first player and plays a new one.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertNotSame(first, activity.player);
		assertTrue(activity.player.isPlaying());

		// The frame advances every 250 ms and wraps from streaming5 back to streaming1.
		for (int frame : frames) {
			assertEquals(frame, frame(streaming));
			idleFor(250);
		}
		// After the loop 1500 ms have passed, and this brings it to 2500 ms, past the 2000 ms
		// duration. The player has stopped, and the frame must stay the same for another second.
		idleFor(1000);
		int last = frame(streaming);
		assertFalse(activity.player.isPlaying());
		idleFor(1000);
		assertEquals(last, frame(streaming));
	}

	@Test
	public void magneticFieldShowsWholeNumbersWhileResumed() {
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		ShadowSensorManager sensors = addSensor(magnetic);
		MainActivity activity = start();
		send(sensors, magnetic, 12.7f, -3.2f, 45.9f);
		// Readings are truncated toward zero: 12.7 shows 12, -3.2 shows -3 and 45.9 shows 45.
		assertEquals("12", text(activity, R.id.x_text));
		assertEquals("-3", text(activity, R.id.y_text));
		assertEquals("45", text(activity, R.id.z_text));

		controller.pause();
		// Pause unregisters every sensor listener. The reading after resume proves they are
		// registered again.
		assertTrue(sensors.getListeners().isEmpty());
		controller.resume();
		send(sensors, magnetic, 1f, 2f, 3f);
		assertEquals("1", text(activity, R.id.x_text));
	}

	@Test
	public void batteryTemperatureShowsWithoutTemperatureSensor() {
		MainActivity activity = start();
		// The battery temperature extra is in tenths of a degree Celsius. 312 shows 31, and 45
		// shows 4 padded to "04".
		activity.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("31", text(activity, R.id.temp_text));
		activity.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 45));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("04", text(activity, R.id.temp_text));

		controller.pause().stop().destroy();
		// The activity is already destroyed, so the @After method must not pause it again.
		controller = null;
		// Destroying the activity unregisters its battery receiver.
		assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
	}

	@Test
	public void temperatureSensorReadingShows() {
		Sensor temperature = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
		ShadowSensorManager sensors = addSensor(temperature);
		MainActivity activity = start();
		// With an ambient temperature sensor present, its value is shown truncated: 23.6 shows 23.
		send(sensors, temperature, 23.6f);
		assertEquals("23", text(activity, R.id.temp_text));

		controller.pause();
		assertTrue(sensors.getListeners().isEmpty());
		controller.resume();
		send(sensors, temperature, 25.1f);
		assertEquals("25", text(activity, R.id.temp_text));
	}

	@Test
	public void aGhostFadesInAndIsHiddenAgain() throws InterruptedException {
		MainActivity activity = start();
		View shown = null;
		// A 40 s real-time limit, because the ghosts appear on a worker thread's schedule.
		long end = System.currentTimeMillis() + 40000;
		// Loops until a ghost has been seen and has then been hidden again.
		while (System.currentTimeMillis() < end && (shown == null || shown.getVisibility() != View.GONE)) {
			Thread.sleep(50);
			idleFor(50);
			int visible = 0;
			for (int n = 1; n <= 10; n++) {
				if (ghost(activity, n).getVisibility() == View.VISIBLE) {
					visible++;
					// Keeps the first ghost seen. Only that ghost must go back to GONE.
					shown = shown == null ? ghost(activity, n) : shown;
				}
			}
			// At no point may two ghosts be visible together.
			assertTrue(visible <= 1);
		}
		assertNotNull(shown);
		assertEquals(View.GONE, shown.getVisibility());
	}

	/** The radar's rotation in degrees at the given time after its animation started. */
	private double radarAngle(Animation turn, long millis) {
		Transformation transformation = new Transformation();
		turn.getTransformation(turn.getStartTime() + millis, transformation);
		float[] matrix = new float[9];
		transformation.getMatrix().getValues(matrix);
		// atan2 of the sine and cosine entries of the rotation matrix gives an angle between -180
		// and 180 degrees.
		return Math.toDegrees(Math.atan2(matrix[3], matrix[0]));
	}

	@Test
	public void radarTurnsOnceEveryFourSecondsWhileResumed() {
		MainActivity activity = start();
		View radar = activity.findViewById(R.id.radar_img);
		Animation turn = radar.getAnimation();
		// The first getTransformation call sets the start time if none is set yet, so the offsets
		// below are measured from now.
		turn.getTransformation(SystemClock.uptimeMillis(), new Transformation());
		// One turn every 4000 ms means 1000 ms gives 90 degrees and 3000 ms gives 270, which atan2
		// reports as -90.
		assertEquals(90, radarAngle(turn, 1000), 0.5);
		assertEquals(-90, radarAngle(turn, 3000), 0.5);
		assertEquals(Animation.INFINITE, turn.getRepeatCount());

		controller.pause();
		// Pause removes the animation and resume sets one again.
		assertNull(radar.getAnimation());
		controller.resume();
		assertNotNull(radar.getAnimation());
	}

	@Test
	public void firstStartShowsTheDialogOnceAndItsButtonsOpenTheirPages() {
		MainActivity activity = start();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		// The ISSHOWN flag is saved when the dialog appears. That is why the second start below
		// shows no second dialog, and the count of shown dialogs stays at 1.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ISSHOWN", false));

		assertEquals("http://studio.example/", clickOpens(activity, dialog.findViewById(R.id.websiteText)));
		assertEquals("More Apps", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("market://search?q=pub:\"Sample Studio\"", clickOpens(activity, dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
		assertEquals("Help", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals("http://studio.example/support/", clickOpens(activity, dialog.getButton(DialogInterface.BUTTON_NEUTRAL)));
		assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Close only dismisses the dialog and starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		controller.pause();
		start();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void intentsThatNoAppHandlesAreIgnored() {
		MainActivity activity = start();
		// With checkActivities on, startActivity throws when no app resolves the intent. Each
		// click below must survive that.
		shadowOf(activity.getApplication()).checkActivities(true);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.websiteText).performClick();
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.moreapps));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void menuOpensTheStoreSearchAndTheShareChooser() {
		MainActivity activity = start();
		assertTrue(activity.getActionBar().isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first lets the menu be inflated into the action bar's Toolbar, which is looked up
		// by its platform id.
		Toolbar bar = activity.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
		Menu menu = bar.getMenu();
		assertEquals("More Apps", menu.findItem(R.id.moreapps).getTitle().toString());
		assertEquals("Share", menu.findItem(R.id.share).getTitle().toString());

		shadowOf(activity).clickMenuItem(R.id.moreapps);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pub:\"Sample Studio\"", store.getDataString());

		shadowOf(activity).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Sharing goes through a chooser that wraps a plain-text ACTION_SEND intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with your friends!", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(IConstants.GOOGLE_SHAREURL, share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
