package com.brilarix.buzhai.utils;

import android.media.MediaRecorder;

import com.brilarix.buzhai.BApplication;

import java.io.File;
import java.io.IOException;

/**
 * 录音：用MediaRecorder录成AMR文件，文件在缓存目录下的 name + ".amr"
 */
public class AudioRecorder {
	private MediaRecorder recorder;
	private final String path;

	/**
	 * @param name
	 *            缓存目录下的相对文件名(不带扩展名)，如"ChatVoice/1400000000000"
	 */
	public AudioRecorder(String name) {
		this.path = new File(BApplication.mApp.getCacheManager().getCacheBaseDir(),
				name + ".amr").getAbsolutePath();
	}

	/**
	 * 开始录音
	 */
	public void start() throws IOException {
		// ChatVoice/StateVoice目录可能还没有
		new File(path).getParentFile().mkdirs();
		recorder = new MediaRecorder();
		boolean started = false;
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			started = true;
		} finally {
			if (!started) {
				recorder.release();
				recorder = null;
			}
		}
	}

	/**
	 * 停止录音
	 */
	public void stop() throws IOException {
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有录到数据
			throw new IOException(e.getMessage());
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 上次取后最大的振幅
	 */
	public double getAmplitude() {
		if (recorder != null) {
			return recorder.getMaxAmplitude();
		}
		return 0;
	}
}
