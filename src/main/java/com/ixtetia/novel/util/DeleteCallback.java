package com.ixtetia.novel.util;

import java.util.ArrayList;

/**
 * 删除结果回调
 */
public interface DeleteCallback {
	/**
	 * @param fails 删除失败的文件路径
	 */
	void onDeleteResult(ArrayList fails);
}
