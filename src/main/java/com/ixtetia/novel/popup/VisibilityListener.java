package com.ixtetia.novel.popup;

/**
 * 下方菜单可见性监听器
 */
public interface VisibilityListener {

  /** 当菜单显示/隐藏状态变化时回调 */
  void onVisibilityChanged(boolean visible);

}
