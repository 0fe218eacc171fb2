package com.brilarix.buzhai.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，由SwipeMenuCreator.create(menu)往里加按钮
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
