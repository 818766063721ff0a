/*
 * Base for bottom popup menus: createView inflates the shared popup_menu_layout and hands it to
 * the subclass's initViews, which is expected to build popupWindow.
 */
package com.ixtetia.novel.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.ixtetia.novel.R;

/**
 * 浮动窗口基类
 */
public abstract class BasePopup implements PopupDelegate {

  /**
   * Null until the subclass's initViews assigns it, so dismiss and isShowing need createView to
   * have run first.
   */
  protected PopupWindow popupWindow;
  protected Context context;

  public BasePopup(Context context) {
    this.context = context;
  }

  /**
   * 隐藏下方菜单的方法
   */
  @Override
  public void dismiss() {
    popupWindow.dismiss();
  }

  /**
   * 创建视图
   */
  @Override
  public final void createView() {
    // 加载菜单布局
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated without a parent, so the layout root's own layout params are not applied; the
    // subclass sizes the window instead.
    View view = inflater.inflate(R.layout.popup_menu_layout, null);

    // 菜单内各种视图初始化
    initViews(view);
  }

  /**
   * 初始化视图元素
   * @param parent 父视图
   */
  protected abstract void initViews(View parent);

  /**
   * 菜单是否已弹出
   */
  @Override
  public final boolean isShowing() {
    return popupWindow.isShowing();
  }

}
