package com.ixtetia.novel.service.bean;

/**
 * Receives the updated book list of a check, or onUpdateFinished when the check fails.
 */
public interface UpdateListener
{
    public void onUpdated(BookList bookList);
    public void onUpdateFinished();
}
