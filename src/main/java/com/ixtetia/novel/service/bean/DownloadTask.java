/*
 * Holds one book's download state, progress count, total and callback. Tasks compare equal and
 * hash alike when their books share the same gid, so two task objects for one book match each
 * other in hashed collections.
 */
package com.ixtetia.novel.service.bean;

import com.ixtetia.novel.adapter.AdpDownloadManager.DownloadState;
import com.ixtetia.novel.bean.Book;

public final class DownloadTask
{
    public Book book;
    
    public DownloadState state;
    
    public int progress;
    
    public int total;
    
    public DownloadCallback callback;
    
    public DownloadTask(Book book, DownloadState state, int progress, int total, DownloadCallback callback)
    {
        // book and callback must not be null. equals and hashCode read book.gid with no null
        // check.
        if (book == null)
            throw new IllegalArgumentException("book may not be null");
        if (callback == null)
            throw new IllegalArgumentException("mCallBack may not be null");
        this.book = book;
        this.state = state;
        this.progress = progress;
        this.total = total;
        this.callback = callback;
    }
    
    @Override
    public final boolean equals(Object o)
    {
        // Null or any other type falls back to Object.equals, which returns false for null and
        // compares identity otherwise.
        if (o == null || !(o instanceof DownloadTask))
        {
            return super.equals(o);
        }
        
        DownloadTask task = (DownloadTask)o;
        
        return this.book.gid == task.book.gid;
    }
    
    @Override
    public final int hashCode()
    {
        return this.book.gid;
    }
    
    @Override
    public final String toString()
    {
        return super.toString();
    }
}
