/*
 * Tests a frame-sequence animation on a lone ImageView by stepping the paused main looper clock in
 * 100 ms ticks and reading which drawable resource the view shows. A shared counter records how
 * many times the completion listener fires. The tests check that a looping animation keeps
 * cycling, that a one-shot animation ends, that stop() takes effect on the next tick, and that a
 * repeated start() does not speed up the frames.
 */
package com.calmeno.ghostradar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationsContainerTest {

	/**
	 * Expected frame order. Every assertion indexes this array, so it must match the sequence the
	 * container plays.
	 */
	private static final int[] FRAMES = { R.drawable.streaming1, R.drawable.streaming2, R.drawable.streaming3,
			R.drawable.streaming4, R.drawable.streaming5 };

	private ImageView view;
	/**
	 * JUnit builds a new test instance for each test method, so every test starts this count at
	 * zero.
	 */
	private final AtomicInteger completions = new AtomicInteger();

	@Before
	public void showView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new ImageView(activity);
		activity.setContentView(view);
	}

	private AnimationsContainer.FramesSequenceAnimation animation(boolean loop) {
		// The 100 here matches the 100 ms step in tick(), so each tick moves exactly one frame.
		AnimationsContainer.FramesSequenceAnimation animation = AnimationsContainer.getInstance().createAnim(view, 100, loop);
		animation.setCompletionListener(completions::incrementAndGet);
		return animation;
	}

	/** A looping animation, started and showing its first frame. */
	private AnimationsContainer.FramesSequenceAnimation running() {
		AnimationsContainer.FramesSequenceAnimation animation = animation(true);
		animation.start();
		// idle() runs the work start() posted without advancing the clock, so the first frame is
		// already shown before any tick.
		shadowOf(Looper.getMainLooper()).idle();
		return animation;
	}

	private int tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return frame();
	}

	private int frame() {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void framesStepInOrderAndWrap() {
		running();
		assertEquals(FRAMES[0], frame());
		for (int i = 1; i <= FRAMES.length; i++) {
			// i runs from 1 to 5, so i % 5 gives frames 1, 2, 3, 4 and then 0: the fifth tick
			// wraps back to the first frame.
			assertEquals(FRAMES[i % FRAMES.length], tick());
		}
		assertEquals(0, completions.get());
	}

	@Test
	public void nonLoopingAnimationStopsAfterOnePassAndCompletes() {
		animation(false).start();
		// 2000 ms is far longer than five 100 ms frames, so a one-shot pass must have ended on its
		// last frame instead of wrapping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(FRAMES[FRAMES.length - 1], frame());
		assertEquals(1, completions.get());
	}

	@Test
	public void stopFiresCompletionAtTheNextTick() {
		AnimationsContainer.FramesSequenceAnimation animation = running();
		animation.stop();
		// Completion fires on the tick after stop(), not inside stop(). From then on the frame
		// stays fixed and the listener does not fire again.
		int shown = tick();
		assertEquals(1, completions.get());
		assertEquals(shown, tick());
		assertEquals(1, completions.get());
	}

	@Test
	public void startWhileRunningPostsNoSecondLoop() {
		AnimationsContainer.FramesSequenceAnimation animation = running();
		// If a second start() posted a second loop, each interval would advance two frames and
		// this tick would show FRAMES[2].
		animation.start();
		assertEquals(FRAMES[1], tick());
		assertEquals(FRAMES[2], tick());
	}
}
