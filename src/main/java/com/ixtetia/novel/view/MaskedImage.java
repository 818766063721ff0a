/*
 * Base class for image views whose picture is clipped to a shape that a subclass supplies through
 * createMask. onDraw draws the drawable stretched to the whole view into an offscreen layer. It
 * then draws the mask over that layer with DST_IN, so only pixels where the mask is opaque
 * survive, scaled by the mask's alpha. Without a drawable nothing is drawn.
 */
package com.ixtetia.novel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class MaskedImage extends ImageView
{
  private static final Xfermode maskMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
  private Bitmap maskBitmap;
  private Paint maskPaint;

  public MaskedImage(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public MaskedImage(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public abstract Bitmap createMask();

  @Override
  protected void onDraw(Canvas canvas)
  {
    Drawable drawable = getDrawable();
    if (drawable != null)
    {
      if (this.maskPaint == null)
      {
        this.maskPaint = new Paint();
        this.maskPaint.setFilterBitmap(false);
        this.maskPaint.setXfermode(maskMode);
      }
      float width = getWidth();
      float height = getHeight();
      int saveCount = canvas.saveLayer(0.0F, 0.0F, width, height, null, Canvas.ALL_SAVE_FLAG);
      drawable.setBounds(0, 0, (int)width, (int)height);
      drawable.draw(canvas);
      // The mask is built once, reused, and rebuilt only after it has been recycled. It is drawn
      // unscaled at the origin, so it should match the view's size.
      if ((this.maskBitmap == null) || (this.maskBitmap.isRecycled()))
        this.maskBitmap = createMask();
      canvas.drawBitmap(this.maskBitmap, 0.0F, 0.0F, this.maskPaint);
      canvas.restoreToCount(saveCount);
    }
  }
}
