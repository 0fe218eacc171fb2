/*
 * Plays a GIF decoded with Movie. setGifImage decodes the file and posts the result to the UI
 * thread, where parseReturn starts or stops playback. onDraw picks the frame from elapsed uptime,
 * scales it to fit and centres it, and schedules another redraw 30 ms later while mPlaying is set.
 * At the end of each pass, loopEnd stops playback unless setLoopAnimation was called, so the last
 * frame stays on screen.
 */
package com.brilarix.buzhai.view.GifView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放gif文件。用android.graphics.Movie解码，按时间定时重画帧。
 * 默认播放一遍停在最后一帧，setLoopAnimation()后循环播放
 */
public class GifView extends View implements GifAction {
	/** 重画间隔(毫秒) */
	private static final int FRAME_DELAY = 30;

	private Movie mMovie;
	/**
	 * Uptime when the current pass started; 0 means the pass starts at the next draw.
	 */
	private long mMovieStart = 0;
	private boolean mPlaying = false;
	private volatile boolean mLoop = false;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie不能画在硬件加速的画布上
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * 设置gif文件路径，可以在非UI线程调用(解码在调用线程，显示在UI线程)
	 */
	public void setGifImage(String filePath) {
		// Decoding runs on the caller's thread. Only the field writes are posted, so they happen
		// on the UI thread alongside drawing.
		final Movie movie = Movie.decodeFile(filePath);
		post(new Runnable() {
			@Override
			public void run() {
				mMovie = movie;
				mMovieStart = 0;
				parseReturn(movie == null ? RETURN_ERROR : RETURN_FINISH);
			}
		});
	}

	/**
	 * 循环播放
	 */
	public void setLoopAnimation() {
		mLoop = true;
	}

	/**
	 * 停止播放并释放图片
	 */
	public void destroy() {
		mPlaying = false;
		mMovie = null;
		invalidate();
	}

	@Override
	public void parseReturn(int type) {
		switch (type) {
		case RETURN_FINISH:
			mPlaying = true;
			// A layout is requested because onMeasure takes the view's size from the movie.
			requestLayout();
			invalidate();
			break;
		case RETURN_ERROR:
			mPlaying = false;
			invalidate();
			break;
		}
	}

	@Override
	public void loopEnd() {
		if (!mLoop) {
			mPlaying = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0;
		int h = 0;
		if (mMovie != null) {
			w = mMovie.width();
			h = mMovie.height();
		}
		setMeasuredDimension(resolveSize(w, widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		int duration = mMovie.duration();
		if (duration <= 0) {
			// The 1000 ms fallback keeps the division and modulo below from using a zero duration.
			duration = 1000;
		}
		// When not playing, the time stays at the full duration, which shows the last frame.
		int time = duration;
		if (mPlaying) {
			long now = SystemClock.uptimeMillis();
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			long elapsed = now - mMovieStart;
			if (elapsed >= duration) {
				// 播完一遍
				loopEnd();
				// Example: with duration 1000 and elapsed 2350, the start moves forward by 2000
				// and elapsed becomes 350.
				mMovieStart += (elapsed / duration) * duration;
				elapsed = elapsed % duration;
			}
			// Checked again because loopEnd may have cleared mPlaying. In that case time stays at
			// duration and the last frame is drawn.
			if (mPlaying) {
				time = (int) elapsed;
			}
		}
		mMovie.setTime(time);

		// 按比例缩放到控件里居中
		float scale = Math.min((float) getWidth() / mMovie.width(),
				(float) getHeight() / mMovie.height());
		canvas.save();
		canvas.translate((getWidth() - mMovie.width() * scale) / 2,
				(getHeight() - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();

		if (mPlaying) {
			// Drawing schedules the next frame only while playing; once playback stops, the view
			// stays on its last frame.
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
