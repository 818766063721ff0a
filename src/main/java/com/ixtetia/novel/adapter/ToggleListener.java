/*
 * Told by EditMenuController whenever its popup is shown or hidden.
 */
package com.ixtetia.novel.adapter;

public interface ToggleListener {
	void onToggle(boolean isOpen);
}
