/*
 * Declares no members and exposes nothing beyond an implicit public constructor.
 */
package com.ixtetia.novel.popup;

public final class PopupHelper {
}
