/*
 * Finds the launcher activity through the package manager's launch intent and runs it through
 * setup() with that intent. It then lets three seconds pass both in real time and on the looper
 * clock, so worker threads and posted updates can fill the readouts. The readouts are printed
 * under their resource entry names. NATIVE graphics mode makes drawing the decor view produce real
 * pixels for the PNG.
 */
package com.calmeno.ghostradar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as the launcher does, prints the readouts and writes the screen to
 * target/screen.png. Left out of the plain test run; README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launch component is not an Activity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		for (int i = 0; i < 3; i++) {
			// The sleep lets worker threads run, and idleFor advances the looper's clock by the
			// same second.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		System.out.println("Started " + main.getName());
		for (int id : new int[] { R.id.sound_level_text, R.id.temp_text, R.id.x_text, R.id.y_text, R.id.z_text }) {
			System.out.println(app.getResources().getResourceEntryName(id) + ": "
					+ ((TextView) activity.findViewById(id)).getText());
		}
		View decor = activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws if the laid-out decor view has zero width or height.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist there.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/screen.png");
	}
}
