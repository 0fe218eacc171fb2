/*
 * Single-method callback asking the implementer to redraw and return an int.
 */
package com.brilarix.buzhai.view.GifView;

public interface GifReDraw {

	public int reDraw();
}
