/*
 * A fragment is told here when it is shown or hidden.
 */
package com.brilarix.buzhai.fragment;

public interface IPreLoadFragmentUtils {

	public abstract void setUserVisible(boolean isVisible);

}
