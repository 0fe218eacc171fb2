/*
 * Callback that fills in a SwipeMenu handed to create.
 */
package com.brilarix.buzhai.swipelistview;

public interface SwipeMenuCreator {
	
	public void create(SwipeMenu menu);

}
