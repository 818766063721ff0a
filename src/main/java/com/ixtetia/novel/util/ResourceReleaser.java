/*
 * Declares the single release method an implementer uses to free its resources.
 */
package com.ixtetia.novel.util;

/**
 * 页面销毁时释放资源
 */
public interface ResourceReleaser {
	void release();
}
