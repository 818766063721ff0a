/*
 * Full-size overlay that shows a spinning loading indicator and, on failure, an error panel with
 * retry and settings buttons. Every constructor attaches the overlay to a container, which is the
 * activity's content view unless one is passed in, so the overlay appears as soon as it is built;
 * dismiss removes it again. Callers store a load callable, a retry task and a success task in
 * package-visible fields, start a load through runCallable, and call showError to swap the loading
 * view for the error view. applyTheme recolors both views for the current AppConfig.readMode.
 */
package com.ixtetia.novel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.config.AppConfig;

import java.util.concurrent.Callable;

public class LoadingPage extends FrameLayout
{
  private Context context;
  Activity activity;
  Callable loadCallable;
  private ImageView loadingIcon;
  private TextView loadingText;
  View loadingView;
  int currentState = 0;
  private ViewGroup contentContainer;
  View errorView;
  private Button retryButton;
  private Button settingsButton;
  Runnable retryTask;
  Runnable successTask;

  public LoadingPage(Context context)
  {
    super(context);
    // The context must be an Activity. It is used for the content view lookup and later for
    // runOnUiThread and starting settings screens.
    this.activity = ((Activity)context);
    this.contentContainer = ((ViewGroup)this.activity.getWindow().getDecorView().findViewById(android.R.id.content));
    initView(context);
  }

  public LoadingPage(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.activity = ((Activity)context);
    this.contentContainer = ((ViewGroup)this.activity.getWindow().getDecorView().findViewById(android.R.id.content));
    initView(context);
  }

  public LoadingPage(Context context, ViewGroup container)
  {
    super(context);
    this.activity = ((Activity)context);
    this.contentContainer = container;
    initView(context);
  }

  @SuppressLint({"ResourceAsColor"})
  private void initView(Context context)
  {
    this.context = context;
    // Both views are inflated before the color setters below, because those setters write to each
    // of them.
    this.loadingView = LayoutInflater.from(context).inflate(R.layout.loading_view, null);
    this.errorView = LayoutInflater.from(context).inflate(R.layout.loading_error_view, null);
    // The error view starts as GONE until showError swaps the two views.
    this.errorView.setVisibility(View.GONE);
    addView(this.loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    addView(this.errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    this.loadingText = ((TextView)this.loadingView.findViewById(R.id.tv_loading));
    this.loadingText.setText("加载中...");
    this.settingsButton = ((Button)this.errorView.findViewById(R.id.b_error_set));
    this.retryButton = ((Button)this.errorView.findViewById(R.id.b_error_retry));
    this.loadingIcon = ((ImageView)this.loadingView.findViewById(R.id.iv_loading));
    setBackgroundColorRes(R.color.loading_page_bg);
    setTextColorRes(R.color.key_blue);
    this.settingsButton.setOnClickListener(new SettingsClickListener(this));
    this.retryButton.setOnClickListener(new RetryClickListener(this));
    // The page adds itself as the container's last child, so it is drawn above the children
    // already there.
    this.contentContainer.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_circle);
    // A linear interpolator keeps the icon's rotation speed even instead of easing in and out on
    // each turn.
    LinearInterpolator interpolator = new LinearInterpolator();
    if (animation != null)
    {
      animation.setInterpolator(interpolator);
      this.loadingIcon.startAnimation(animation);
    }
  }

  /**
   * Launches an implicit intent for the action. If no activity handles it, the
   * ActivityNotFoundException is only printed and nothing else happens.
   */
  private void startAction(String action)
  {
    try
    {
      Intent intent = new Intent();
      intent.setAction(action);
      ((Activity)this.context).startActivity(intent);
      return;
    }
    catch (ActivityNotFoundException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Works like startAction but passes a request code, so the settings screen's result returns to
   * the activity.
   */
  private void startActionForResult(String action, int requestCode)
  {
    try
    {
      Intent intent = new Intent();
      intent.setAction(action);
      ((Activity)this.context).startActivityForResult(intent, requestCode);
      return;
    }
    catch (ActivityNotFoundException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Both views get the same background, so switching between them keeps the page color.
   */
  private void setBackgroundColorRes(int colorRes)
  {
    this.loadingView.setBackgroundColor(this.context.getResources().getColor(colorRes));
    this.errorView.setBackgroundColor(this.context.getResources().getColor(colorRes));
  }

  private void setTextColorRes(int colorRes)
  {
    this.loadingText.setTextColor(this.context.getResources().getColor(colorRes));
  }

  @SuppressLint({"ResourceAsColor"})
  public final void applyTheme()
  {
    // readMode 1 and 4 share the night colors. A value outside 0 to 4 leaves the current colors
    // unchanged.
    if (AppConfig.readMode == 0)
    {
      setBackgroundColorRes(R.color.default_color_primary);
      setTextColorRes(R.color.loading_text_day);
    }
    else if ((AppConfig.readMode == 1) || (AppConfig.readMode == 4))
    {
      setBackgroundColorRes(R.color.loading_bg_night);
      setTextColorRes(R.color.loading_text_night);
    }
    else if (AppConfig.readMode == 2)
    {
      setBackgroundColorRes(R.color.reading_bg_default);
      setTextColorRes(R.color.reading_font_default);
    }
    else if (AppConfig.readMode == 3)
    {
      setBackgroundColorRes(R.color.reading_bg_coffee);
      setTextColorRes(R.color.reading_font_coffee);
    }
  }

  public final void openNetworkSettings(int requestCode)
  {
    // A request code of 0 launches without expecting a result, and any other code uses the
    // for-result path. Above API level 10 the general settings screen opens; otherwise the
    // wireless settings screen opens. For example, requestCode 5 on API 21 calls
    // startActionForResult with the general settings action.
    if (requestCode != 0)
    {
      if (Build.VERSION.SDK_INT > 10)
      {
        startActionForResult("android.settings.SETTINGS", requestCode);
        return;
      }
      startActionForResult("android.settings.WIRELESS_SETTINGS", requestCode);
      return;
    }
    if (Build.VERSION.SDK_INT > 10)
    {
      startAction("android.settings.SETTINGS");
      return;
    }
    startAction("android.settings.WIRELESS_SETTINGS");
  }

  public final void setRetryTask(Runnable task)
  {
    this.retryTask = task;
  }

  /**
   * Posts the load to the activity's UI thread, which starts the callable on a background thread
   * (see CallableTask).
   */
  public final void runCallable(Callable callable)
  {
    this.activity.runOnUiThread(new CallableTask(this, callable));
  }

  /**
   * Detaches the overlay from the container it added itself to at construction.
   */
  public final void dismiss()
  {
    this.contentContainer.removeView(this);
  }

  public final void setSuccessTask(Runnable task)
  {
    this.successTask = task;
  }

  public final void setLoadCallable(Callable callable)
  {
    this.loadCallable = callable;
  }

  /**
   * Hides the loading view and reveals the error panel with its retry and settings buttons.
   */
  public final void showError()
  {
    this.loadingView.setVisibility(View.GONE);
    this.errorView.setVisibility(View.VISIBLE);
  }

  /**
   * Consuming every touch keeps taps on the overlay from reaching the views beneath it while it
   * loads or shows an error.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    return true;
  }
}
