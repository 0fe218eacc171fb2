/*
 * MediaPlayer subclass whose setDataSource also resets and synchronously prepares the player, so
 * start can be called right after it.
 */
package com.brilarix.buzhai.utils;

import android.media.MediaPlayer;

/**
 * 播放语音的MediaPlayer：setDataSource会重置并准备好，可以直接start
 */
public class MusicPlayer extends MediaPlayer {

	/**
	 * 换成本地文件path并准备好
	 */
	@Override
	public void setDataSource(String path) {
		try {
			// reset returns the player to the Idle state, the only state in which a new data
			// source can be set.
			reset();
			super.setDataSource(path);
			// prepare blocks until the source is ready; any failure is printed and swallowed,
			// leaving the player unprepared.
			prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setCompletionListener(OnCompletionListener listener) {
		setOnCompletionListener(listener);
	}
}
