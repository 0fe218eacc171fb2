/*
 * Three GIF image modes, each carrying a fixed int code in nativeInt.
 */
package com.brilarix.buzhai.view.GifView;

public enum GifImageType {

	WAIT_FINISH(0),
	SYNC_DECODER(1),
	COVER(2);

	GifImageType(int ni){
		nativeInt = ni;
	}
	final int nativeInt;
}
