package com.calmeno.ghostradar;

import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Single shared instance, created on the first getInstance call. The null check has no locking, so
 * call it from one thread only.
 */
public class AnimationsContainer {

	public int FPS = 30; // animation FPS

	// single instance procedures
	private static AnimationsContainer mInstance;

	private AnimationsContainer() {
	}

	public static AnimationsContainer getInstance() {
		if (mInstance == null)
			mInstance = new AnimationsContainer();
		return mInstance;
	}

	// animation progress dialog frames
	private int[] mProgressAnimFrames = { R.drawable.streaming1,
			R.drawable.streaming2, R.drawable.streaming3, R.drawable.streaming4,
			R.drawable.streaming5 };

	/**
	 * @param imageView
	 *            - The ImageView that will host the animation
	 */
	public FramesSequenceAnimation createAnim(ImageView imageView, int delay,
			boolean isLoop) {
		// Every animation made here shares the same frame array reference; nothing is copied.
		return new FramesSequenceAnimation(imageView, mProgressAnimFrames,
				delay, isLoop);
	}

	/**
	 * 
	 * This class holds the frames of a animation and controls that animation.
	 * 
	 */
	public class FramesSequenceAnimation {
		private int[] mFrames; // animation frames
		private int mIndex; // current frame
		private boolean mShouldRun; // true if the animation should continue
									// running. Used to stop the animation
		private boolean mIsRunning; // true if the animation currently running.
									// prevents starting the animation twice
		private SoftReference<ImageView> mSoftReferenceImageView; // Used to
																	// prevent
																	// holding
																	// ImageView
																	// when it
																	// should
																	// be dead.
		private Handler mHandler;
		private int mDelayMillis;
		private OnAnimationCompletionListener _completionListener;
		private boolean mIsLoop;

		public FramesSequenceAnimation(ImageView imageView, int[] frames,
				int delay, boolean isLoop) {
			// Handler() binds to the looper of the constructing thread. Construct this on the UI
			// thread, since each tick touches the ImageView.
			mHandler = new Handler();
			mFrames = frames;
			// Starts at -1 so the first getNext returns frame 0.
			mIndex = -1;
			mSoftReferenceImageView = new SoftReference<ImageView>(imageView);
			mShouldRun = false;
			mIsRunning = false;
			mDelayMillis = delay;
			mIsLoop = isLoop;
		}

		public void setCompletionListener(
				OnAnimationCompletionListener listener) {
			_completionListener = listener;
		}

		/**
		 * Fires the onCompletion event for listeners
		 */
		private void fireCompletionListener() {
			if (_completionListener != null)
				_completionListener.onCompletion();
		}

		/**
		 * @return the next frame in the sequence
		 */
		private int getNext() {
			// Wraps after the last frame; with 5 frames the sequence is 0,1,2,3,4,0,... mIndex is
			// never reset, so a restarted animation resumes after the last frame it showed.
			mIndex++;
			if (mIndex >= mFrames.length)
				mIndex = 0;

			return mFrames[mIndex];
		}

		/**
		 * Starts the animation
		 */
		public synchronized void start() {
			// Set before the running check so that a start arriving after stop, but before the
			// next tick, keeps the existing loop alive instead of posting a second one.
			mShouldRun = true;

			if (mIsRunning)
				return;

			Runnable runnable = new Runnable() {
				// Counts ticks in this run only, separately from mIndex; it decides when a
				// non-looping run ends.
				int index = 0;
				@Override
				public void run() {
					ImageView imageView = mSoftReferenceImageView.get();
					if (!mShouldRun) {
						mIsRunning = false;
						fireCompletionListener();
						return;
					}

					// If the view has been garbage-collected, end the loop and report completion
					// the same way a stop does.
					if ((!mShouldRun && index == mFrames.length) || (imageView == null)) {
						mIsRunning = false;
						fireCompletionListener();
						return;
					}

					mIsRunning = true;
					// Frames advance only while the view is shown, but hidden ticks still count
					// toward the frame limit.
					if (imageView.isShown()) {
						int imgRes = getNext();
						imageView.setImageResource(imgRes);
					}
					index++;
					// Non-looping case: after frames.length ticks, stop. One more tick is still
					// posted, and that tick fires the completion listener. Example: 5 frames at
					// 250 ms give completion about 1250 ms after start.
					if (index == mFrames.length && mIsLoop == false) {
						stop();
					}
					mHandler.postDelayed(this, mDelayMillis);
				}
			};

			mIsRunning = true;
			mHandler.post(runnable);
		}

		/**
		 * Stops the animation
		 */
		public synchronized void stop() {
			mShouldRun = false;
		}
	}

	/**
	 * Fires when animation completes
	 * 
	 */
	public interface OnAnimationCompletionListener {
		public void onCompletion();
	}
	
}
