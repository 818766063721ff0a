/*
 * Key listener for the popup menu's root view that closes the menu on the Menu key and leaves
 * every other key unhandled.
 */
package com.ixtetia.novel.popup;

import android.view.KeyEvent;
import android.view.View;

/**
 * 关闭弹出菜单按键监听器
 */
final class MenuKeyListener implements View.OnKeyListener {

  final PopupMenu popup;

  MenuKeyListener(PopupMenu popup) {
    this.popup = popup;
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      if (popup.visibilityListener != null) {
        popup.visibilityListener.onVisibilityChanged(false);
      }

      // Dismisses the window directly rather than through PopupMenu.dismiss, so the visibility
      // listener gets exactly one false notification; returning true consumes the key.
      popup.popupWindow.dismiss();
      return true;
    }

    return false;
  }
}
