package com.calmeno.ghostradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;

	private MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	@After
	public void pause() {
		controller.pause();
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
			assertEquals(View.GONE, ghost(activity, n).getVisibility());
		}
		ViewGroup banner = activity.findViewById(R.id.ad_bannar_relative);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);
	}
}
