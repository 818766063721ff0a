/*
 * Picks either the width or the height at random, weighted by their sizes. getInstance keeps one
 * shared instance and rebuilds it only when asked for different dimensions.
 */
package com.ixtetia.novel.util;

import java.util.Random;

/*
 * set of the weighted table, according with width & height
 */
public final class WeightedRandom
{
    private int[] table;
    
    private int[] sizes;
    
    private int width;
    
    private int height;
    
    private static WeightedRandom instance;
    
    private WeightedRandom(int w, int h)
    {
        this.width = w;
        this.height = h;
        buildTable();
    }
    
    /**
     * Synchronized so concurrent callers get one instance. A call with other sizes replaces the
     * shared instance for every later caller.
     */
    public synchronized static WeightedRandom getInstance(int w, int h)
    {
        if (instance == null)
        {
            instance = new WeightedRandom(w, h);
        }
        else
        {
            if (instance.width != w || instance.height != h)
            {
                instance = new WeightedRandom(w, h);
            }
        }
        
        return instance;
    }
    
    private void buildTable()
    {
        int[] psize = new int[] {
                width, height
        };
        this.sizes = psize;
        
        int[] ptable = null;
        int tablesize = 0;
        for (int i = 0; i < psize.length; i++)
        {
            tablesize += psize[i];
        }
        // The table holds width zeros followed by height ones; for example, w 3 and h 1 give
        // [0,0,0,1]. pick then returns 3 with chance 3/4 and 1 with chance 1/4. Memory grows with
        // w + h.
        ptable = new int[tablesize];

        int row = 0;
        for (int i = 0; i < psize.length; i++)
        {
            for (int j = 0; j < psize[i]; j++)
            {
                ptable[row++] = i;
            }            
        }
        
        this.table = ptable;
    }
    
    public final int pick()
    {
        Random random = new Random();
        // A uniform index chooses a table slot, and the slot's value picks the size. If w + h is
        // 0, nextInt throws IllegalArgumentException.
        int index = table[random.nextInt(table.length)];
        
        return sizes[index];
    }
}
