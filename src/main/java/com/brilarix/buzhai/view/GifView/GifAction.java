/*
 * Callback for GIF parsing results, reported as one of the RETURN_ codes, and for the end of a
 * loop.
 */
package com.brilarix.buzhai.view.GifView;

public interface GifAction {
	public static final int RETURN_FIRST = 1;// 返回第一帧图片
	public static final int RETURN_FINISH = 2;
	public static final int RETURN_CACHE_FINISH = 3;// 保存在缓存中
	public static final int RETURN_ERROR = 4;// 返回错误

	public void parseReturn(int type);

	public void loopEnd();

}
