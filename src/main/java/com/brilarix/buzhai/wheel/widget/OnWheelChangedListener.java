/*
 * Notified with the wheel and its old and new values when the value changes.
 */
package com.brilarix.buzhai.wheel.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
