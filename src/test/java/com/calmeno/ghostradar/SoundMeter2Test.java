/*
 * Feeds SoundMeter2 a fake microphone that fills every read with amplitude 1000. The meter must
 * read 0 before start() and after stop(), and 20 * log10(1000) = 60 while recording, including
 * after a restart.
 */
package com.calmeno.ghostradar;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class SoundMeter2Test {

	@After
	public void clearSource() {
		// The audio source is static, so clearing it keeps it out of later tests.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void readsZeroWhenNotRecording() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				Arrays.fill(data, offset, offset + size, (short) 1000);
				return size;
			}
		});
		SoundMeter2 meter = new SoundMeter2();
		assertEquals(0, meter.getDecibel(), 0);
		meter.start();
		assertEquals(60, meter.getDecibel(), 0.001);
		meter.stop();
		assertEquals(0, meter.getDecibel(), 0);
		// stop() dropped the recorder, so this start() opens a new one.
		meter.start();
		assertEquals(60, meter.getDecibel(), 0.001);
		meter.stop();
	}
}
