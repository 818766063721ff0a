package com.ixtetia.novel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.ixtetia.novel.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one page of body lines on the paper image. ActNovel pages the text; this view lays the
 * lines out with the same metrics: text size AppConfig.fontSize in sp, line pitch of the font
 * height plus half the font size, 25dp side margins and a 30dp top margin (ActNovel.paginate keeps
 * 60dp of the height and 50dp of the width free). A page turn slides the page drawn before over
 * or off the new one.
 */
public class ReadView extends View
{
    private static final long TURN_DURATION = 300L;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private List lines = new ArrayList();
    private Drawable paper;
    private Bitmap pageBitmap;
    private Bitmap turnBitmap;
    private long turnStart;
    private boolean turnNext;

    public ReadView(Context context)
    {
        super(context);
    }

    public ReadView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void clearLines()
    {
        lines = new ArrayList();
    }

    public void setLines(List list)
    {
        lines = list == null ? new ArrayList() : new ArrayList(list);
    }

    public void setContentColor(int color)
    {
        textPaint.setColor(color);
        invalidate();
    }

    public void setPaperResource(int resId)
    {
        paper = getResources().getDrawable(resId);
        invalidate();
    }

    /**
     * Redraws the current lines without a page turn.
     */
    public void refresh()
    {
        recycleTurn();
        invalidate();
    }

    public void turnNextPage()
    {
        startTurn(true);
    }

    public void turnPrevPage()
    {
        startTurn(false);
    }

    /**
     * Frees the page bitmaps; they are made again on the next draw.
     */
    public void release()
    {
        recycleTurn();
        if (pageBitmap != null)
        {
            pageBitmap.recycle();
            pageBitmap = null;
        }
    }

    /**
     * The page drawn last becomes the page that moves; without one there is nothing to animate.
     */
    private void startTurn(boolean next)
    {
        recycleTurn();
        if (pageBitmap != null)
        {
            turnBitmap = pageBitmap;
            pageBitmap = null;
            turnNext = next;
            turnStart = SystemClock.uptimeMillis();
        }
        invalidate();
    }

    private void recycleTurn()
    {
        if (turnBitmap != null)
        {
            turnBitmap.recycle();
            turnBitmap = null;
        }
    }

    private void drawPage(Canvas canvas, int width, int height)
    {
        if (paper != null)
        {
            paper.setBounds(0, 0, width, height);
            paper.draw(canvas);
        }
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize((float)AppConfig.fontSize * scaledDensity);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float pitch = metrics.descent - metrics.ascent + (float)AppConfig.fontSize * 0.5F * scaledDensity;
        float x = 25F * density;
        float y = 30F * density - metrics.ascent;
        for (int i = 0; i < lines.size(); i++)
        {
            canvas.drawText((String)lines.get(i), x, y, textPaint);
            y += pitch;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0)
            return;
        if (pageBitmap == null || pageBitmap.getWidth() != width || pageBitmap.getHeight() != height)
        {
            if (pageBitmap != null)
                pageBitmap.recycle();
            pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        pageBitmap.eraseColor(0);
        drawPage(new Canvas(pageBitmap), width, height);
        float done = turnBitmap == null ? 1F : (float)(SystemClock.uptimeMillis() - turnStart) / TURN_DURATION;
        if (done >= 1F)
        {
            recycleTurn();
            canvas.drawBitmap(pageBitmap, 0F, 0F, null);
            return;
        }
        // Next: the old page slides off to the left over the new one. Previous: the new page
        // slides in from the left over the old one.
        if (turnNext)
        {
            canvas.drawBitmap(pageBitmap, 0F, 0F, null);
            canvas.drawBitmap(turnBitmap, -done * width, 0F, null);
        } else
        {
            canvas.drawBitmap(turnBitmap, 0F, 0F, null);
            canvas.drawBitmap(pageBitmap, (done - 1F) * width, 0F, null);
        }
        postInvalidateOnAnimation();
    }
}
