/*
 * Describes one book update request: where it came from, the listener to notify and the items it
 * carries. Equality and hashing look only at source, so two requests from the same source compare
 * equal whatever their listener or items.
 */
package com.ixtetia.novel.service.bean;

import java.util.ArrayList;

public final class BookUpdateTaskData
{
    public UpdateTaskFrom source = null;
    
    public UpdateListener listener = null;
    
    public ArrayList items = null;
    
    public enum UpdateTaskFrom
    {
        FROM_SELF(0), FROM_BOOK_SHELF(1);
        
        private int from;
        
        UpdateTaskFrom(int value)
        {
            this.from = value;
        }
        
        public final int from()
        {
            return this.from;
        }
    }
    
    @Override
    public final boolean equals(Object o)
    {
        if (o instanceof BookUpdateTaskData)
        {
            BookUpdateTaskData data = (BookUpdateTaskData)o;
            return this.source == data.source;
        }
        else
            return super.equals(o);
    }
    
    private int hash = 0;
    
    @Override
    public final int hashCode()
    {
        if (hash == 0)
        {
            // The result is cached in hash. FROM_SELF and a null source both give 0, so they are
            // recomputed on every call. FROM_BOOK_SHELF gives 1 << 30 = 1073741824.
            this.hash = (source == null) ? 0 : (source.from() << 30);
        }
        
        return this.hash;
    }
}
