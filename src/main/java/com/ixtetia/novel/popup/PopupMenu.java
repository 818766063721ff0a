/*
 * Bottom-anchored three-button menu built on BasePopup. initViews creates the full-width
 * PopupWindow and wires the buttons to onClick and the root view to MenuKeyListener. show toggles
 * the window, and each open or close path here and in MenuKeyListener reports the new state to the
 * optional VisibilityListener. Button actions go to the optional PopupActionListener, and only the
 * second button also closes the menu.
 */
package com.ixtetia.novel.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixtetia.novel.R;

public final class PopupMenu extends BasePopup implements View.OnClickListener {

  private PopupActionListener actionListener;
  /**
   * Package-private so MenuKeyListener can notify it directly; it may be null, and each use checks
   * for that.
   */
  VisibilityListener visibilityListener;

  public PopupMenu(Context context) {
    super(context);
  }

  /**
   * 隐藏下方上拉菜单的方法
   */
  @Override
  public final void dismiss() {
    // The listener is told after the window closes, and it is notified even if the window was
    // already hidden.
    super.dismiss();
    if (visibilityListener != null) {
      visibilityListener.onVisibilityChanged(false);
    }
  }

  /**
   * 显示或隐藏菜单
   */
  @Override
  public final void show(View parent) {
    // Acts as a toggle: calling show while open closes the menu, and the listener hears the new
    // state before the window changes.
    if (popupWindow.isShowing()) {
      if (visibilityListener != null) {
        visibilityListener.onVisibilityChanged(false);
      }

      popupWindow.dismiss();
    } else {
      if (visibilityListener != null) {
        visibilityListener.onVisibilityChanged(true);
      }

      // Anchored at the bottom of the parent's window with no offset; parent serves only to find
      // that window.
      popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
  }

  public final void setActionListener(PopupActionListener actionListener) {
    this.actionListener = actionListener;
  }

  public final void setVisibilityListener(VisibilityListener visibilityListener) {
    this.visibilityListener = visibilityListener;
  }

  @Override
  protected final void initViews(View view) {
    // getDimension returns pixels as a float and the cast truncates, so 56.7 becomes 56.
    final int menuHeight = (int) context.getResources().getDimension(R.dimen.menu_height);
    popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, menuHeight);

    Button firstButton = (Button) view.findViewById(R.id.btn_menu_first);
    Button thirdButton = (Button) view.findViewById(R.id.btn_menu_third);
    Button secondButton = (Button) view.findViewById(R.id.btn_menu_second);

    RelativeLayout root = (RelativeLayout) view.findViewById(R.id.root);
    // The root takes focus so key events, including the Menu key, reach MenuKeyListener while the
    // menu is showing.
    root.setOnKeyListener(new MenuKeyListener(this));
    root.setFocusable(true);
    root.setFocusableInTouchMode(true);
    root.requestFocus();

    firstButton.setOnClickListener(this);
    thirdButton.setOnClickListener(this);
    secondButton.setOnClickListener(this);
  }

  @Override
  public final void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_menu_first:
        if (actionListener != null) {
          actionListener.onFirstAction();
        }
        break;

      // The second action runs first, then the listener hears false and the window closes; the
      // first and third actions leave the menu open.
      case R.id.btn_menu_second:
        if (actionListener != null) {
          actionListener.onSecondAction();
        }

        if (visibilityListener != null) {
          visibilityListener.onVisibilityChanged(false);
        }
        popupWindow.dismiss();
        break;

      case R.id.btn_menu_third:
        if (actionListener != null) {
          actionListener.onThirdAction();
        }
        break;

      default:
        // 其它情况不处理
        break;
    }
  }

}
