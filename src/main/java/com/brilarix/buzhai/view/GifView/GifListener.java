/*
 * Receives a GIF's frame count and its loop number at the end; the constants select which of these
 * to report.
 */
package com.brilarix.buzhai.view.GifView;

public interface GifListener {

	public static final int LOOP_ONLY = 1;
	
	public static final int FRAME_COUNT_ONLY = 2;
	
	public static final int LOOP_AND_FRAME_COUNT = 3;
	
	public void frameCount(int count);
	
	public void gifEnd(int loopNumber);
}
