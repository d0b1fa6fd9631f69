package com.calmeno.ghostradar;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Sound level of the microphone. start() opens it and stop() releases it; getDecibel() is called
 * from worker threads, so the three are synchronized.
 */
public class SoundMeter2 {

	private static final int SAMPLE_RATE = 8000;

	private AudioRecord recorder = null;
	private short[] buffer;

	public synchronized void start() {
		if (recorder != null) {
			return;
		}
		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		buffer = new short[size / 2];
		recorder.startRecording();
	}

	public synchronized void stop() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Reads one buffer and returns 20 * log10 of its root mean square: a steady amplitude of 1000
	 * gives 60. Gives 0 when not recording, or when nothing or only silence was read.
	 */
	public synchronized double getDecibel() {
		if (recorder == null || recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			return 0;
		}
		int read = recorder.read(buffer, 0, buffer.length);
		if (read <= 0) {
			return 0;
		}
		double sum = 0;
		for (int i = 0; i < read; i++) {
			sum += (double) buffer[i] * buffer[i];
		}
		double rms = Math.sqrt(sum / read);
		return rms > 0 ? 20 * Math.log10(rms) : 0;
	}
}
