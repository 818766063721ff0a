/*
 * EditMenuController asks this after its third action whether to close the popup.
 */
package com.ixtetia.novel.adapter;

public interface DismissCondition {
	boolean shouldDismiss();
}
