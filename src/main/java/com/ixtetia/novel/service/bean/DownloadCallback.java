/*
 * Callbacks for a download's lifecycle: start, progress value, cancel, error and finish.
 */
package com.ixtetia.novel.service.bean;

public interface DownloadCallback
{
    void onStart();
    
    void onProgress(int value);
    
    void onCancel();
    
    void onError();
    
    void onFinish();
}
