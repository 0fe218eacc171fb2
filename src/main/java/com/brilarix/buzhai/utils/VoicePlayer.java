/*
 * Plays a voice clip given either a file path or a cache fid, downloading it through the cache
 * manager when it is not cached. play() resolves the file and calls start(), or leaves start() to
 * the download callback. start() hooks the completion listener, sizes the optional SeekBar and
 * launches a DelayThread that sends the handler a message every 200 ms, which copies the player
 * position into the SeekBar. mPath, mSeekBar and mDelayThread are shared by these paths, and
 * stop() clears all three.
 */
package com.brilarix.buzhai.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;

import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.cache.CacheManager;

import java.io.File;

public class VoicePlayer {

	private static final String TAG = VoicePlayer.class.getSimpleName();

	public interface VoicePlayerCompletionListener {
		public void onComplete();
	}

	private VoicePlayerCompletionListener mVoicePlayerCompletionListener;

	public void setCompletionListener(VoicePlayerCompletionListener l) {
		mVoicePlayerCompletionListener = l;
	}

	private MusicPlayer mPlayer;
	private Context mContext;
	private SeekBar mSeekBar;

	/**
	 * Created without a Looper argument, so handleMessage runs on the looper of the thread that
	 * constructs this VoicePlayer. The null checks drop ticks that arrive after stop() has cleared
	 * mSeekBar.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mPlayer == null || mSeekBar == null)
				return;
			mSeekBar.setProgress(mPlayer.getCurrentPosition());

		}

	};

	private String mPath;

	public VoicePlayer(Context context) {
		this.mContext = context;
		this.mPlayer = new MusicPlayer();
	}

	/**
	 * A fid containing the file separator is treated as a file path; otherwise it is a cache key.
	 * On a cache miss, nothing starts here and playback waits for download() to start it.
	 */
	public void play(String fid, SeekBar sb) {
		if (fid == null) {
			return;
		}
		if (mPlayer.isPlaying()) {
			stop();
		}
		mSeekBar = sb;
		mPath = fid;
		File voiceFile = null;
		// 判断是fid还是path
		if (mPath.contains(File.separator)) {
			voiceFile = new File(mPath);
		} else {
			voiceFile = BApplication.mApp.getCacheManager().getCacheFile(mPath);
			if (voiceFile == null || !voiceFile.exists()) {
				// 没有缓存，则下载语音
				download(mPath);
			}
		}
		if (voiceFile != null && voiceFile.exists()) {
			String path = voiceFile.getAbsolutePath();
			start(path);
		}
	}

	private void download(final String fid) {
		BApplication.mApp.getCacheManager().downloadVoice(mContext, fid, new CacheManager.DownloadListener() {

			@Override
			public void onComplete(byte[] bytes) {
				Log.d(TAG, "complete");

				// Starts only if this fid is still the one last passed to play() and nothing is
				// playing; a later play() or stop() makes this result unused.
				if (!fid.equals(mPath) || mPlayer.isPlaying()) {
					return;
				}
				File voiceFile = BApplication.mApp.getCacheManager().getCacheFile(mPath);
				if (voiceFile != null && voiceFile.exists()) {
					String path = voiceFile.getAbsolutePath();
					start(path);
				}
			}

			@Override
			public void onFailure() {
				Log.d(TAG, "onFailure");
			}
		});

	}

	/**
	 * The SeekBar max and its progress both use the player's own position units, so a dragged
	 * progress value can be passed straight to seekTo.
	 */
	private void start(String path) {
		mPlayer.setDataSource(path);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				Log.d(TAG, "complete");
				if (mDelayThread != null) {
					mDelayThread.setStop();
				}
				if (mVoicePlayerCompletionListener != null) {
					mVoicePlayerCompletionListener.onComplete();
				}
			}
		});
		if (mSeekBar != null) {
			mSeekBar.setMax(mPlayer.getDuration());
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (mPlayer != null && mPlayer.isPlaying()) {
						mPlayer.seekTo(seekBar.getProgress());
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				}
			});
			// The position ticker runs only when a SeekBar was given; the completion listener and
			// stop() end it.
			mDelayThread = new DelayThread(200);
			mDelayThread.start();
		}
		mPlayer.start();
	}

	/**
	 * Clearing mPath makes a pending download callback see a different fid and not start.
	 * Resetting and detaching the SeekBar makes later handler ticks skip it.
	 */
	public void stop() {
		if (mPlayer.isPlaying())
			mPlayer.stop();
		if (mDelayThread != null) {
			mDelayThread.setStop();
			mDelayThread = null;
		}
		mPath = null;
		if (mSeekBar != null) {
			mSeekBar.setMax(0);
			mSeekBar.setProgress(0);
			mSeekBar = null;
		}
	}

	public void release() {
		stop();
		this.mPlayer.release();
	}

	/**
	 * Compares against the path or fid last given to play(); mPath is null after stop().
	 */
	public boolean isPlaying(String fid) {
		return mPlayer.isPlaying() && mPath.equals(fid);
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public int getDuration() {
		return mPlayer.getDuration();
	}

	public void seekTo(int msec) {
		mPlayer.seekTo(msec);
	}

	public int getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	private DelayThread mDelayThread;

	class DelayThread extends Thread {

		int milliseconds;
		boolean stop = false;

		public DelayThread(int i) {
			milliseconds = i;
		}

		/**
		 * The loop checks the flag only after each sleep, so the thread may send one more tick
		 * before it exits.
		 */
		public void setStop() {
			stop = true;
			handler.removeCallbacks(this);
		}

		@Override
		public void run() {
			while (!stop) {
				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}

	}

}
