package com.ixtetia.novel.service.bean;

/**
 * Receives updated book lists, then a final completion call.
 */
public interface UpdateListener
{
    public void onUpdated(BookList bookList);
    public void onUpdateFinished();
}
