package com.ixtetia.novel.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Base for settings screens. Subclasses fill in the hooks called from onCreate and onClick.
 */
public abstract class ActBaseSetting extends ActivityFrame implements View.OnClickListener
{
    @Override
    public void finish()
    {
        super.finish();
    }

    protected abstract void initData();

    protected abstract void handleClick(View v);

    protected abstract void initListeners();

    protected abstract void initViews();

    @Override
    public void onClick(View v)
    {
        v.getId();
        this.handleClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title is removed before any subclass hook runs. After that the hooks run in a fixed
        // order: views, data, then listeners.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.initViews();
        this.initData();
        this.initListeners();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

}
