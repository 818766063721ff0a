package com.ixtetia.novel.popup;

import android.view.View;

/**
 * 浮动窗口相关委托方法定义
 */
public interface PopupDelegate {

  /** 创建视图 */
  void createView();

  /** 显示浮动菜单 */
  void show(View view);

  /** 隐藏浮动菜单 */
  void dismiss();

  /** 浮动菜单当前是否已弹出 */
  boolean isShowing();

}
