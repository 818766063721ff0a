/*
 * Draws a battery level bar over a battery outline image. At construction, init scans the image's
 * bitmap for its transparent interior and records its left, right, top and bottom edges.
 * setProgress stores a fill fraction and requests a redraw. onDraw lets ImageView draw the
 * outline, then fills a rectangle inside the recorded edges whose width grows with the fraction
 * and whose color follows AppConfig.readMode.
 */
package com.ixtetia.novel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.config.AppConfig;

public class BatteryView extends ImageView
{
  Paint paint;
  Bitmap pic;
  private int leftX = 0;
  private float rightX;
  private int topY;
  private float downY;
  private float progress;
  int width = 0;
  int height = 0;

  public BatteryView(Context context)
  {
    super(context);
    init();
  }

  public BatteryView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  private void init()
  {
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The drawable present at construction must be a BitmapDrawable, because the cast happens here
    // before any scanning.
    this.pic = ((BitmapDrawable)getDrawable()).getBitmap();
    this.width = this.pic.getWidth();
    this.height = this.pic.getHeight();
    // find the transparent inner area of the battery image along its middle row and column
    for (int i = 0; i < this.width; i++)
    {
      // A pixel value of 0 is fully transparent. If a scan finds no such pixel, its edge keeps its
      // start value of 0.
      if (this.pic.getPixel(i, this.height / 2) == 0)
      {
        this.leftX = i;
        break;
      }
    }
    for (int j = -1 + this.width; j >= 0; j--)
    {
      if (this.pic.getPixel(j, this.height / 2) == 0)
      {
        this.rightX = j;
        break;
      }
    }
    for (int k = 0; k < this.height; k++)
    {
      if (this.pic.getPixel(this.width / 2, k) == 0)
      {
        this.topY = k;
        break;
      }
    }
    for (int l = -1 + this.height; l >= 0; l--)
    {
      if (this.pic.getPixel(this.width / 2, l) == 0)
      {
        this.downY = l;
        break;
      }
    }
  }

  /**
   * progress is used as a fraction of the interior width, so 0 gives an empty bar and 1 a full
   * one.
   */
  public final void setProgress(float progress)
  {
    this.progress = progress;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // Any readMode outside 0 to 4 leaves the paint with whatever color it last had.
    if (AppConfig.readMode == 0)
      this.paint.setColor(getResources().getColor(R.color.default_battery_foregroud));
    else if (AppConfig.readMode == 1)
      this.paint.setColor(getResources().getColor(R.color.writeborad_battery_foregroud));
    else if (AppConfig.readMode == 2)
      this.paint.setColor(getResources().getColor(R.color.default_reading_battery_foregroud));
    else if (AppConfig.readMode == 3)
      this.paint.setColor(getResources().getColor(R.color.reading_battery_foregroud));
    else if (AppConfig.readMode == 4)
      this.paint.setColor(getResources().getColor(R.color.eyeshield_battery_foregroud));
    float left = 1 + this.leftX;
    float top = 1 + (getPaddingTop() + this.topY);
    // The fill spans rightX - leftX - 1 pixels scaled by progress. For example, leftX 4, rightX 24
    // and progress 0.5 give right = 1 + 4 + 19 × 0.5 = 14.5, and progress 1 reaches exactly 24.
    float right = 1 + (this.leftX + (-1 + (this.rightX - this.leftX)) * this.progress);
    float paddingTop = getPaddingTop();
    canvas.drawRect(left, top, right, paddingTop + this.downY, this.paint);
  }
}
