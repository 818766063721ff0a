package com.ixtetia.novel.service.bean;

/**
 * The callback of a download started outside the download manager (the reader, the cover), where
 * no screen redraws rows. Every event is ignored.
 */
public final class DownloadItem implements DownloadCallback
{
    @Override
    public void onStart()
    {
    }

    @Override
    public void onProgress(int value)
    {
    }

    @Override
    public void onCancel()
    {
    }

    @Override
    public void onError()
    {
    }

    @Override
    public void onFinish()
    {
    }
}
