package com.ixtetia.novel.popup;

/**
 * 下方菜单按钮监听器
 */
public interface PopupActionListener {

  /** 菜单中第一个按钮点击回调 */
  void onFirstAction();

  /** 菜单中第二个按钮点击回调,之后菜单关闭 */
  void onSecondAction();

  /** 菜单中第三个按钮点击回调 */
  void onThirdAction();

}
